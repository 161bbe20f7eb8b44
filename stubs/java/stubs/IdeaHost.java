/*
 * Example: IntelliJ IDEA's part when it profiles a run configuration, played on the IntelliJ
 * platform stand-ins of stubs/idea with the real plugin (com.alvero.idea13Plugin). It starts the
 * plugin, asks its runner whether it runs, with the "Profile " executor, an application
 * configuration of the project and a remote one, and lets it patch the application's run, whose
 * JDK is JDK_HOME (default: this Java); then it prints the JVM option that the runner added.
 *
 * Usage: java -cp "target/stub-classes:lib/idea-plugin/acmeprof-for-idea.jar" stubs.IdeaHost PROJECT CONFIGURATION [JDK_HOME]
 */
package stubs;

import com.alvero.idea13Plugin.MyExecutor;
import com.alvero.idea13Plugin.MyRunner;
import com.alvero.idea13Plugin.Plugin;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.configurations.ModuleRunProfile;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.remote.RemoteConfiguration;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.project.Project;

public final class IdeaHost {
  /** A run configuration of an application, as IDEA makes one for a main class. */
  private record Application(Project getProject, String getName) implements RunConfiguration, ModuleRunProfile {
  }

  public static void main(String[] args) {
    if (args.length < 2) {
      System.err.println("usage: stubs.IdeaHost PROJECT CONFIGURATION [JDK_HOME]");
      System.exit(2);
    }
    // The IDE's version is fixed here, where a real IDE reports its own build.
    new ApplicationInfo("2019.1");
    new Plugin().initComponent();

    Project project = () -> args[0];
    Application application = new Application(project, args[1]);
    RemoteConfiguration remote = new RemoteConfiguration(project, "Remote");
    String executorId = new MyExecutor().getId();
    MyRunner runner = new MyRunner();
    System.out.println("Profile \"" + application.getName() + "\": " + runner.canRun(executorId, application));
    System.out.println("Profile remote \"" + remote.getName() + "\": " + runner.canRun(executorId, remote));

    JavaParameters parameters = new JavaParameters();
    parameters.setJdkPath(args.length > 2 ? args[2] : System.getProperty("java.home"));
    try {
      // The provider is null here, where the IDE passes a real ConfigurationInfoProvider for the
      // configuration being run.
      runner.patch(parameters, runner.createConfigurationData(null), application, true);
    } catch (ExecutionException e) {
      System.err.println(e.getMessage());
      System.exit(1);
    }
    System.out.println("JVM option added: " + String.join(" ", parameters.getVMParametersList().getList()));
  }
}
