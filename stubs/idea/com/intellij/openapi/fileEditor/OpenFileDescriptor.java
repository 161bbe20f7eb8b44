/*
 * Stand-in for the IntelliJ platform type of the same name (the platform is the IDE that hosts the
 * profiler's plugin, com.alvero.idea13Plugin, and is not served by a registry): compile-only for the
 * plugin, used by the hosts in stubs/java; just the members that the plugin and the hosts call.
 * The IDE's editor is not rebuilt: navigating prints and records the file and line it opens.
 */
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OpenFileDescriptor {
  /** What the editor opened, one "PATH line N" (N counted from 1) a navigation. */
  public static final List<String> opened = new CopyOnWriteArrayList<>();

  private final Project project;
  private final VirtualFile file;
  private final int line;

  /** line and column counted from 0; the editor is not rebuilt, so the column is not shown */
  public OpenFileDescriptor(Project project, VirtualFile file, int line, int column) {
    this.project = project;
    this.file = file;
    this.line = line;
  }

  /**
   * requestFocus is ignored here; the platform's navigate opens the file in an editor and focuses
   * that editor when it is true.
   */
  public void navigate(boolean requestFocus) {
    String place = file.getPath() + " line " + (line + 1);
    opened.add(place);
    System.out.println("IDE [" + project.getName() + "]: editor opens " + place);
  }
}
