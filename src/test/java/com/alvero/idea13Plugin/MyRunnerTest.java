/*
 * Tests how the IDEA plugin's runner adds an -agentpath option to a run configuration's JVM,
 * against an IdeConfig file written before each test and put back after. The patch helper builds
 * settings from externalized text, runs the runner on fresh JavaParameters with an optional JDK
 * path, and returns the resulting VM options. Other tests cover the settings editor round trip,
 * the two launch failures, which executors and profiles the runner accepts, and the built plugin
 * jar run in a child JVM against stub platform types.
 */
package com.alvero.idea13Plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvero.ide.IdeConfig;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.configurations.ModuleRunProfile;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.remote.RemoteConfiguration;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Profile from within IDEA: the plugin's runner adds the agent to a run configuration's JVM. */
class MyRunnerTest {
  /**
   * The record components getProject and getName double as the interfaces' accessors, supplying
   * the project and the run name that end up as ide_project_name and sessionname.
   */
  private record Application(Project getProject, String getName) implements RunConfiguration, ModuleRunProfile {
  }

  private final MyRunner runner = new MyRunner();
  /**
   * Project is written as a lambda whose one method returns "shop", the value asserted as
   * ide_project_name.
   */
  private final Project project = () -> "shop";
  private final Application application = new Application(project, "Shop Main");
  /**
   * This holds the config that existed before the test, or null when there was none, so restore
   * either writes it back or deletes the test's file.
   */
  private String savedConfig;

  @BeforeEach
  void integrated() throws Exception {
    // what the IDE integration wizard leaves behind
    if (IdeConfig.ide2019Config.isFile()) savedConfig = Files.readString(IdeConfig.ide2019Config.toPath());
    IdeConfig.ide2019Config.getParentFile().mkdirs();
    // The two agent paths here are the ones the expected -agentpath options name, 32-bit first,
    // then 64-bit.
    new IdeConfig("/opt/agent32.so", "/opt/agent64.so", "IntelliJ IDEA", "20180410", "/opt/profiler", true).save();
  }

  @AfterEach
  void restore() throws Exception {
    if (savedConfig != null) Files.writeString(IdeConfig.ide2019Config.toPath(), savedConfig);
    else Files.deleteIfExists(IdeConfig.ide2019Config.toPath());
  }

  /**
   * settingsText is newline-separated key=value lines such as bitness and options; a null jdkPath
   * leaves the parameters without a JDK.
   */
  private List<String> patch(String settingsText, String jdkPath) throws ExecutionException {
    MySettings settings = runner.createConfigurationData(null);
    settings.myExternalizedOptions = settingsText;
    JavaParameters parameters = new JavaParameters();
    if (jdkPath != null) parameters.setJdkPath(jdkPath);
    // patch changes the parameters in place, so the VM list read next holds what it added.
    runner.patch(parameters, settings, application, true);
    return parameters.getVMParametersList().getList();
  }

  @Test
  void patchAddsTheAgentOfTheJdksKindNamingTheRunAndItsProject() throws Exception {
    // the JDK running this test is a 64-bit one
    assertEquals(List.of("-agentpath:/opt/agent64.so=sessionname=Shop Main,ide_project_name=shop"),
        patch("", System.getProperty("java.home")));
  }

  @Test
  void theSettingsChooseTheJvmKindAndAddTheirOptions() throws Exception {
    // Options from the settings come first, then sessionname and ide_project_name, all in one
    // comma-joined agent argument.
    assertEquals(List.of("-agentpath:/opt/agent32.so=sampling,delay=10000,sessionname=Shop Main,ide_project_name=shop"),
        patch("bitness=32\noptions=sampling,delay=10000", System.getProperty("java.home")));
  }

  @Test
  void theJvmKindChosenInTheSettingsEditorIsTheOneLaunched() throws Exception {
    // as the IDE shows a run configuration's profiler settings: the user picks 32-bit and saves
    MySettingsEditor editor = (MySettingsEditor) runner.getSettingsEditor(null, application);
    JComponent component = editor.createEditor();
    MySettings settings = runner.createConfigurationData(null);
    settings.myExternalizedOptions = "options=sampling";
    editor.resetEditorFrom(settings);
    ((JComboBox<?>) component.getComponent(1)).setSelectedIndex(1);
    editor.applyEditorTo(settings);
    assertEquals(List.of("-agentpath:/opt/agent32.so=sampling,sessionname=Shop Main,ide_project_name=shop"),
        patch(settings.myExternalizedOptions, System.getProperty("java.home")));
  }

  @Test
  void aLaunchStopsWhenTheJvmKindIsUnknownOrTheIdeIsNotIntegrated() throws Exception {
    // With no JDK path and no bitness setting, the runner cannot tell the JVM kind and refuses to
    // launch.
    ExecutionException e = assertThrows(ExecutionException.class, () -> patch("", null));
    assertTrue(e.getMessage().startsWith("Cannot launch: it's impossible to automatically detect whether a 32-bit or a 64-bit JVM"));

    Files.delete(IdeConfig.ide2019Config.toPath());
    // bitness=64 settles the JVM kind, so only the config deleted just above can make this launch
    // fail.
    e = assertThrows(ExecutionException.class, () -> patch("bitness=64", System.getProperty("java.home")));
    assertTrue(e.getMessage().startsWith("Cannot launch: the profiler is not integrated with the IDE."));
  }

  @Test
  void onlyTheProfileExecutorRunsModuleProfilesAndNotRemoteOnes() {
    String profile = new MyExecutor().getId();
    assertTrue(runner.canRun(profile, application));
    // A remote configuration is rejected even by the profile executor.
    assertFalse(runner.canRun(profile, new RemoteConfiguration(project, "Remote")));
    assertFalse(runner.canRun("Run", application));
  }

  @Test
  void theBuiltPluginJarRunsWithTheIdesTypesAlone(@TempDir File tmp) throws Exception {
    // as an IDE loads the plugin: its jar beside the platform's types (here the stand-ins), no target/classes
    Process ide = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + System.getProperty("user.home"), "-Dyk.tmp.dir=" + tmp,
        "-cp", "target/stub-classes" + File.pathSeparator + "lib/idea-plugin/acmeprof-for-idea.jar", "stubs.IdeaHost", "shop", "Shop Main")
        .redirectErrorStream(true).start();
    // Reading to the end of the merged output waits for the child to close it, and puts any error
    // text into the assertion message.
    String out = new String(ide.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertTrue(out.contains("JVM option added: -agentpath:/opt/agent64.so=sessionname=Shop Main,ide_project_name=shop"), out);
  }
}
