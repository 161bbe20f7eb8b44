/*
 * Log source backed by a ZIP archive, opened from the repository's file when constructed.
 * listEntries scans every entry on each call and keeps those under logs/ ending in .log. load and
 * refresh do nothing and this class never calls notifyChanged. unload closes the archive.
 */
package com.alvero.youmonitor.log;

import com.alvero.util.Log;
import com.alvero.util.StringUtils;
import com.alvero.youmonitor.repository.Repository;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipLogSource extends LogSource {

  final ZipFile zip;

  public ZipLogSource(@NotNull Repository descriptor) throws IOException {
    super(descriptor);
    this.zip = new ZipFile(descriptor.getFile());
  }

  @Override
  public void load() {

  }

  @Override
  public void unload() {
    try {
      Log.info("unload; zip=" + zip.getName());
      zip.close();
    } catch (IOException ignored) {
    }
  }

  @Override
  @NotNull
  public final List<LogEntry> listEntries() {
    Enumeration en = zip.entries();
    ArrayList result = new ArrayList();
    while (en.hasMoreElements()) {
      ZipEntry entry = (ZipEntry) en.nextElement();

      // Backslashes become slashes, so archives written with Windows separators still match the
      // logs/ prefix.
      String entryName = StringUtils.replace(entry.getName(), "\\", "/");
      if (entryName.startsWith("logs/") && entryName.endsWith(".log")) {
        result.add(new ZipEntryLog(this, entry));
      }
    }
    return result;
  }

  @Override
  public final void refresh() {

  }
}
