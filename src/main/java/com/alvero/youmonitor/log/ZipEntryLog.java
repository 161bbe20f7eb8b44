/*
 * Exposes one entry of a ZIP archive as a log entry, reading its bytes through the owning source's
 * open ZipFile.
 */
package com.alvero.youmonitor.log;

import com.alvero.util.FileUtils2;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;

final class ZipEntryLog implements LogEntry {

  private final ZipEntry entry;
  final ZipLogSource source;

  public ZipEntryLog(ZipLogSource source, @NotNull ZipEntry entry) {
    this.source = source;
    this.entry = entry;
  }

  @Override
  @NotNull
  public final String getName3() {
    // Drops the directory part and the extension from the entry name.
    return FileUtils2.stripExtension(new File(entry.getName()).getName());
  }

  @Override
  @NotNull
  public InputStream openStream() throws IOException {
    // Works only while the source's ZipFile is open, that is, before unload closes it.
    return source.zip.getInputStream(entry);
  }

  @Override
  public String toString() {
    return "ZipEntryLog@" + Integer.toHexString(this.hashCode()) + "{" +
      "entry=" + entry.getName() +
      '}';
  }
}
