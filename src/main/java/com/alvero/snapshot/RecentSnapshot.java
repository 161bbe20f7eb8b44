package com.alvero.snapshot;

import com.alvero.deobfuscation.DeobfuscatorSettings;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public final class RecentSnapshot {
  public final File file;
  public final DeobfuscatorSettings deobfuscator;

  public RecentSnapshot(@NotNull File file, @NotNull DeobfuscatorSettings deobfuscator) {
    this.file = file;
    this.deobfuscator = deobfuscator;
  }

  /**
   * Checks the file system on every call.
   */
  public boolean isAvailable() {
    return file.isFile();
  }
}
