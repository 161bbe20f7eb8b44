/*
 * Parses a dotted three-part version string into integers and compares versions element by
 * element, with CURRENT holding the running build's version. A string that does not split into
 * exactly three integers is kept as given but marked invalid. An invalid CURRENT is what
 * isRunningFromSources and getCurrentAsString report.
 */
package com.alvero.loader;

import com.alvero.util.Asserts;
import com.alvero.util.Assertions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppVersion {

  @NotNull
  public static final AppVersion CURRENT = new AppVersion("2019.1.117");

  public static boolean isRunningFromSources() {
    return !CURRENT.isValid();
  }

  @NotNull
  public static String getCurrentAsString() {
    // When CURRENT did not parse, a fixed marker string is returned in place of the version text.
    return CURRENT.isValid() ? CURRENT.asString() : "running_from_sources";
  }

  private static final int ELEMENT_COUNT = 3;

  @Nullable
  private final int[] myParsed;

  @Nullable
  private final String myOriginal;

  public AppVersion(@NotNull String versionAs3Numbers) {
    myOriginal = versionAs3Numbers;
    myParsed = parseVersionAsNumbers(versionAs3Numbers);
  }

  public boolean isValid() {
    return myParsed != null;
  }

  /**
   * Compares from left to right and returns at the first differing element: 2019.1.117 against
   * 2019.2.3 stops at index 1 and returns Assertions.compare(1, 2), and equal arrays give 0.
   */
  public int compareTo(@NotNull AppVersion other) {
    if (!isValid()) {
      Asserts.fail();
    }
    if (!other.isValid()) {
      Asserts.fail();
    }

    for (int i = 0; i < myParsed.length; i++) {
      final int v1 = myParsed[i];
      final int v2 = other.myParsed[i];
      if (v1 != v2) {
        return Assertions.compare(v1, v2);
      }
    }

    return 0;
  }

  @NotNull
  private String asString() {
    return myOriginal;
  }

  @Nullable
  private static int[] parseVersionAsNumbers(@NotNull String versionStr) {
    // Splits on a literal dot. "2019.1" gives two elements and returns null, and "2019..1" gives
    // an empty element that parseInt rejects, which also returns null.
    String[] elements = versionStr.split("\\.");

    if (elements.length != ELEMENT_COUNT) {
      return null;
    }

    int[] result = new int[ELEMENT_COUNT];

    for (int i = 0; i < elements.length; i++) {
      String element = elements[i];
      try {
        result[i] = Integer.parseInt(element);
      } catch (NumberFormatException e) {
        return null;
      }
    }

    return result;
  }

  @NotNull
  public String getYearDotMonth() {
    // Reads the first two parsed numbers, so 2019.1.117 gives "2019.1".
    int year = myParsed[0];
    int month = myParsed[1];

    return year + "." + month;
  }
}
