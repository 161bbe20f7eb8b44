/*
 * Stand-in for the IntelliJ platform type of the same name (the platform is the IDE that hosts the
 * profiler's plugin, com.alvero.idea13Plugin, and is not served by a registry): compile-only for the
 * plugin, used by the hosts in stubs/java; just the members that the plugin and the hosts call.
 * A file of the local file system.
 */
package com.intellij.openapi.vfs;

import java.io.File;

public final class VirtualFile {
  private final File file;

  public VirtualFile(File file) {
    this.file = file;
  }

  /** The file or folder at that path below this folder, or null when there is none. */
  public VirtualFile findFileByRelativePath(String relativePath) {
    File child = new File(file, relativePath);
    return child.exists() ? new VirtualFile(child) : null;
  }

  public String getPath() {
    // Uses the system's file separator, unlike the platform, whose paths always use '/'.
    return file.getPath();
  }
}
