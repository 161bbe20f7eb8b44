/*
 * Stand-in for IntelliJ IDEA running the profiler's plugin, for open in IDE (see README), on the
 * IntelliJ platform stand-ins of stubs/idea: it opens one project, named after its
 * source folder SOURCE_ROOT, and starts the real plugin (com.alvero.idea13Plugin.Plugin), which
 * announces its port with a ".yjp_ide<port>" file in the temp folder (-Dyk.tmp.dir, else /tmp),
 * answers the profiler's requests and logs each one. The IDE's editor prints each file and line
 * that the plugin opens.
 *
 * Usage: java -cp "target/stub-classes:lib/idea-plugin/acmeprof-for-idea.jar" stubs.IdePeer SOURCE_ROOT
 */
package stubs;

import com.alvero.idea13Plugin.Plugin;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

public final class IdePeer {
  private IdePeer() {
  }

  /** Opens the project and starts the plugin, as the IDE does when it starts. */
  public static void start(File sourceRoot) {
    String name = sourceRoot.getAbsoluteFile().getName();
    Project project = () -> name;
    ProjectManager.getInstance().openProject(project);
    ProjectRootManager.getInstance(project).addSourceRoot(new VirtualFile(sourceRoot));
    // The IDE's version is fixed here, where a real IDE reports its own build; the project is
    // named after the source folder, not read from project files.
    new ApplicationInfo("2019.1");
    new Plugin().initComponent();
  }

  public static void main(String[] args) throws Exception {
    if (args.length != 1) {
      System.err.println("usage: stubs.IdePeer SOURCE_ROOT");
      System.exit(2);
    }
    start(new File(args[0]));
    Thread.currentThread().join();
  }
}
