/*
 * Stand-in for the IntelliJ platform type of the same name (the platform is the IDE that hosts the
 * profiler's plugin, com.alvero.idea13Plugin, and is not served by a registry): compile-only for the
 * plugin, used by the hosts in stubs/java; just the members that the plugin and the hosts call.
 */
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ProjectRootManager {
  private static final Map<Project, ProjectRootManager> managers = new ConcurrentHashMap<>();
  private final List<VirtualFile> sourceRoots = new CopyOnWriteArrayList<>();

  public static ProjectRootManager getInstance(Project project) {
    return managers.computeIfAbsent(project, p -> new ProjectRootManager());
  }

  /**
   * Only the roots a host added come back, in the order added; the platform's class reads them
   * from the project's modules.
   */
  public VirtualFile[] getContentSourceRoots() {
    return sourceRoots.toArray(new VirtualFile[0]);
  }

  /** The host's: a source folder of the project. */
  public void addSourceRoot(VirtualFile root) {
    sourceRoots.add(root);
  }
}
