/*
 * One entry of the recent list, a file plus its Target2 settings; isAvailable rechecks the disk on
 * each call, and SnapshotManager drops entries that fail it.
 */
package com.alvero.snapshot;

import com.alvero.deobfuscator.Target2;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public final class RecentSnapshot {
  public final File file;
  public final Target2 deobfuscator;

  public RecentSnapshot(@NotNull File file, @NotNull Target2 deobfuscator) {
    this.file = file;
    this.deobfuscator = deobfuscator;
  }

  public boolean isAvailable() {
    return file.isFile();
  }
}
