/*
 * Writes hand-made server files into a temporary directory, runs IntegrationWizard.generateScript
 * with the integrator of each kind, and checks the patched copy. The patched helper finds the
 * integrator, writes the input, and checks that the returned message names the output path and
 * that the input was left as it was. The tests then check where the agent option lands in each
 * format.
 */
package com.alvero.config;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The patched copies that the Java EE integration wizards (the console one and Profile Local
 * Application) write for each kind of server file, from server files made by hand.
 */
class ServerStartupFilesTest {
  /**
   * JUnit gives each test a fresh directory here, so the file names can repeat across tests.
   */
  @TempDir
  Path dir;

  /**
   * Returns the first offered integrator of the kind; the AssertionError fails the test if
   * createIntegrators no longer offers it.
   */
  private static StartupScript integrator(Class<? extends StartupScript> kind) {
    for (StartupScript script : IntegrationWizard.createIntegrators(false)) {
      if (kind.isInstance(script)) return script;
    }
    throw new AssertionError(kind + " is not offered");
  }

  /** Runs the wizards' generation on a file and returns the patched copy's text. */
  private String patched(Class<? extends StartupScript> kind, String name, String content, String outputName) throws Exception {
    Path file = dir.resolve(name);
    Files.writeString(file, content);
    String message = IntegrationWizard.generateScript(integrator(kind), file.toFile());
    Path output = dir.resolve(outputName);
    // The message must name the exact output path, which ties the output name of each kind to the
    // expected one.
    assertTrue(message.contains(output.toString()), message);
    // Generation writes a copy, so the input file must stay byte for byte the same.
    assertTrue(Files.readString(file).equals(content), "the original stays as it was");
    return Files.readString(output);
  }

  @Test
  void webLogicScript() throws Exception {
    String text = patched(WebLogicScript.class, "startWebLogic.sh",
        "#!/bin/sh\nJAVA_OPTIONS=\"-Dweblogic.security.SSL.ignoreHostnameVerification=true\"\n${JAVA_HOME}/bin/java ${JAVA_OPTIONS} weblogic.Server\n",
        "startWebLogic_with_yjp.sh");
    // The agent option is put into JAVA_OPTIONS, and the earlier value follows it as
    // $JAVA_OPTIONS.
    assertTrue(text.contains("JAVA_OPTIONS=\"-agentpath:") && text.contains(" $JAVA_OPTIONS\""), text);
  }

  @Test
  void jettyScript() throws Exception {
    String text = patched(JettyIntegration.class, "jetty.sh",
        "#!/bin/sh\nRUN_ARGS=(${JAVA_OPTIONS[@]} -jar \"$JETTY_START\" $JETTY_ARGS)\n", "jetty_with_yjp.sh");
    // The agent path is put at the start of the RUN_ARGS array, before the existing entries.
    assertTrue(text.contains("RUN_ARGS=(-agentpath:") && text.contains("sessionname=Jetty"), text);
  }

  @Test
  void resinConfiguration() throws Exception {
    String text = patched(ResinIntegration.class, "resin.xml",
        "<resin xmlns=\"http://caucho.com/ns/resin\">\n  <cluster id=\"app\">\n    <server-default>\n      <http port=\"8080\"/>\n    </server-default>\n  </cluster>\n</resin>\n",
        "resin_with_yjp.xml");
    // A comment and then a jvm-arg with the agent path are put inside server-default.
    assertTrue(text.contains("<server-default>\n      <!--") && text.contains("<jvm-arg>-agentpath:"), text);
  }

  @Test
  void jRunConfiguration() throws Exception {
    String text = patched(JRunConfigFile.class, "jvm.config",
        "java.home=/opt/java\njava.args=-Xmx512m -Dsun.io.useCanonCaches=false\n", "jvm_with_yjp.config");
    // The option is added to the end of the existing java.args line, with its colon escaped as in
    // a properties file.
    assertTrue(text.contains("java.args=-Xmx512m -Dsun.io.useCanonCaches=false -agentpath\\:"), text);
  }

  @Test
  void glassFishDomainReplacesAnEarlierProfiler() throws Exception {
    String text = patched(GlassFishConfigFile.class, "domain.xml",
        "<domain><configs><config name=\"server-config\"><java-config>\n"
            + "<!-- <jvm-options>commented</jvm-options> -->\n"
            + "<profiler name=\"old\" native-library-path=\"/old\"/>\n"
            + "<jvm-options>-Xmx512m</jvm-options>\n"
            + "</java-config></config></configs></domain>\n",
        "domain_yjp.xml");
    // The earlier profiler element is removed, not kept next to the new one.
    assertFalse(text.contains("name=\"old\""), text);
    // The new profiler element goes before the existing jvm-options element.
    assertTrue(text.indexOf("<profiler") < text.indexOf("<jvm-options>-Xmx512m") && text.contains("-agentpath:"), text);
    // a jvm-options element inside a comment is no place for it
    assertTrue(text.indexOf("commented</jvm-options> -->") < text.indexOf("<profiler"), text);
  }

  @Test
  void glassFishDomainLongerThanTheLexerBuffer() throws Exception {
    // the comments are masked by token offsets, which must hold past the lexer's first 512 chars
    String text = patched(GlassFishConfigFile.class, "domain.xml",
        "<domain><!-- " + "x".repeat(600) + " -->\n<java-config>\n<jvm-options>-Xmx512m</jvm-options>\n</java-config></domain>\n",
        "domain_yjp.xml");
    // 600 characters of comment push the real jvm-options element past 512 characters; the
    // profiler must still close just before it, followed by a blank line.
    assertTrue(text.endsWith("</profiler>\n\n<jvm-options>-Xmx512m</jvm-options>\n</java-config></domain>\n"), text);
  }
}
