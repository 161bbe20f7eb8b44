/*
 * Maps a license's support cutoff date to the name of the newest release that the cutoff covers,
 * with one table for each product line. Both tables are built at class initialization by parsing
 * US-English long dates. They are listed newest first, which findVersion relies on to stop at the
 * first release dated on or before the cutoff. A cutoff earlier than every entry yields a label
 * naming the oldest listed release.
 */
package com.alvero.license;

import org.jetbrains.annotations.NotNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ReleaseHistory {
  /**
   * Must stay ordered newest first; an entry out of order could be returned ahead of a newer
   * release that the cutoff also covers.
   */
  private static final ReleaseHistory[] JAVA_RELEASES = {
    new ReleaseHistory("Sampleware Java Profiler 2018.04", "April 30, 2018"),
    new ReleaseHistory("Sampleware Java Profiler 2017.02", "February 10, 2017"),
    new ReleaseHistory("Sampleware Java Profiler 2016.02", "February 26, 2016"),
    new ReleaseHistory("Sampleware Java Profiler 2015", "April 2, 2015"),
    new ReleaseHistory("Sampleware Java Profiler 2014", "August 8, 2014"),
    new ReleaseHistory("Sampleware Java Profiler 2013", "October 17, 2013"),
    new ReleaseHistory("Sampleware Java Profiler 12", "December 3, 2012"),
    new ReleaseHistory("Sampleware Java Profiler 11", "April 10, 2012"),
    new ReleaseHistory("Sampleware Java Profiler 10", "September 12, 2011"),
    new ReleaseHistory("Sampleware Java Profiler 9.5", "November 2, 2010"),
    new ReleaseHistory("Sampleware Java Profiler 9.0", "April 30, 2010"),
    new ReleaseHistory("Sampleware Java Profiler 8.0", "February 13, 2009"),
    new ReleaseHistory("Sampleware Java Profiler 7.5", "May 23, 2008"),
    new ReleaseHistory("Sampleware Java Profiler 7.0", "September 5, 2007"),
    new ReleaseHistory("Sampleware Java Profiler 6.0", "December 1, 2006"),
    new ReleaseHistory("Sampleware Java Profiler 5.5", "April 19, 2006"),
    new ReleaseHistory("Sampleware Java Profiler 5.1", "February 10, 2006"),
    new ReleaseHistory("Sampleware Java Profiler 5.0", "September 27, 2005"),
    new ReleaseHistory("Sampleware Java Profiler 4.0", "February 14, 2005")
  };

  private static final ReleaseHistory[] DOTNET_RELEASES = {
    new ReleaseHistory("Sampleware .NET Profiler 2018.04", "April 30, 2018"),
    new ReleaseHistory("Sampleware .NET Profiler 2017.02", "February 10, 2017"),
    new ReleaseHistory("Sampleware .NET Profiler 2016.02", "February 26, 2016"),
    new ReleaseHistory("Sampleware .NET Profiler 2015", "April 2, 2015"),
    new ReleaseHistory("Sampleware .NET Profiler 2014", "August 27, 2014"),
    new ReleaseHistory("Sampleware .NET Profiler 2013", "October 30, 2013"),
    new ReleaseHistory("Sampleware .NET Profiler 8.0", "December 10, 2012"),
    new ReleaseHistory("Sampleware .NET Profiler 7.0", "April 19, 2012"),
    new ReleaseHistory("Sampleware .NET Profiler 6.0", "October 10, 2011"),
    new ReleaseHistory("Sampleware .NET Profiler 5.0", "April 30, 2010"),
    new ReleaseHistory("Sampleware .NET Profiler 4.5", "September 7, 2009"),
    new ReleaseHistory("Sampleware .NET Profiler 4.0", "May 19, 2009"),
    new ReleaseHistory("Sampleware .NET Profiler 3.0", "December 28, 2007"),
    new ReleaseHistory("Sampleware .NET Profiler 2.0", "January 26, 2007"),
    new ReleaseHistory("Sampleware .NET Profiler 1.0", "April 21, 2006"),
  };

  private final String name;
  /**
   * Midnight of the release day in the default time zone, as SimpleDateFormat parses it.
   */
  private final Date releaseDate;

  private ReleaseHistory(@NotNull String name, @NotNull String date) {
    if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (date == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    // Locale.US makes the English month names parse regardless of the default locale. A
    // ParseException here is rethrown unchecked during static initialization, so the class would
    // fail to load.
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
    this.name = name;
    try {
      this.releaseDate = dateFormat.parse(date);
    } catch (ParseException e) {
      // Should never happens because the RELEASE data is hardcoded.
      throw new RuntimeException(e);
    }
  }

  @NotNull
  public static String getJavaVersion(@NotNull Date supportCutoffDate) {
    if (supportCutoffDate == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    String s = findVersion(supportCutoffDate, JAVA_RELEASES);
    if (s == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return s;
  }

  @NotNull
  public static String getDotNetVersion(@NotNull Date supportCutoffDate) {
    if (supportCutoffDate == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    String s = findVersion(supportCutoffDate, DOTNET_RELEASES);
    if (s == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return s;
  }

  @NotNull
  private static String findVersion(@NotNull Date supportCutoffDate, @NotNull ReleaseHistory[] releaseHistory) {
    if (supportCutoffDate == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (releaseHistory == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    // The first entry with a date on or before the cutoff wins. For example, a cutoff falling
    // between the first and second entries' dates returns the second entry's name. A cutoff
    // exactly at a release's midnight counts as covering it.
    for (ReleaseHistory release : releaseHistory) {
      if (release.releaseDate.compareTo(supportCutoffDate) <= 0) {
        String s = release.name;
        if (s != null) {
          return s;
        }
      }
    }
    // Reached when the cutoff precedes every entry. The last element is the oldest release, giving
    // "older than " plus its name. An empty table would throw here, but neither table is empty.
    String s = "older than " + releaseHistory[releaseHistory.length - 1].name;
    if (s != null) {
      return s;
    }
    throw new IllegalStateException("Method must not return null");
  }
}
