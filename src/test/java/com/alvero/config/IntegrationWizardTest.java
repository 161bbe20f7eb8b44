/*
 * Drives the console integration wizard with answers piped through System.in, captures what it
 * prints, and checks the patched startup script it writes next to the original. A second test
 * checks the address and port rules that the wizard accepts.
 */
package com.alvero.config;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The console integration wizard (Main's -integrate) and the checks the UI wizard shares. */
class IntegrationWizardTest {
  @Test
  void consoleWizardPatchesATomcatStartupScript(@TempDir Path dir) throws Exception {
    Path script = dir.resolve("startup.sh");
    Files.writeString(script, "#!/bin/sh\nPRGDIR=`dirname \"$0\"`\nexec \"$PRGDIR\"/\"$EXECUTABLE\" start \"$@\"\n");
    int tomcat = 0;
    StartupScript[] scripts = IntegrationWizard.createIntegrators(false);
    // The TomcatScript integrator is looked up by type, so the answer does not depend on the order
    // of the menu.
    while (!(scripts[tomcat] instanceof TomcatScript)) {
      tomcat++;
    }
    // a wrong choice and a missing file are asked again
    String answers = "x\n" + (tomcat + 1) + "\n" + dir.resolve("missing.sh") + "\n" + script + "\n";
    InputStream in = System.in;
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    try {
      System.setIn(new ByteArrayInputStream(answers.getBytes(StandardCharsets.UTF_8)));
      // Autoflush makes sure that everything printed is in the buffer when it is read.
      System.setOut(new PrintStream(printed, true, "UTF-8"));
      IntegrationWizard.runWizard();
    } finally {
      System.setIn(in);
      System.setOut(out);
    }
    String text = printed.toString("UTF-8");
    assertTrue(text.contains("The specified file does not exist"), text);
    assertTrue(text.contains("successfully created"), text);
    // The copy is named after the input with "_with_yjp" before the extension, in the same
    // directory.
    String patched = Files.readString(new File(dir.toFile(), "startup_with_yjp.sh").toPath());
    assertTrue(patched.startsWith("#!/bin/sh\n"), patched);
    assertTrue(patched.contains("JAVA_OPTS=\"-agentpath:") && patched.contains("sessionname=Tomcat"), patched);
  }

  @Test
  void addressAndPortRules() {
    assertTrue(IntegrationWizard.isValidAddress("build-01.example.com"));
    assertTrue(IntegrationWizard.isValidAddress("10.0.0.255"));
    // 256 is outside the 0 to 255 range of an address part.
    assertFalse(IntegrationWizard.isValidAddress("10.0.0.256"));
    assertFalse(IntegrationWizard.isValidAddress("-host"));
    assertFalse(IntegrationWizard.isValidAddress(""));
    assertTrue(IntegrationWizard.isValidPortSpec("10001"));
    assertTrue(IntegrationWizard.isValidPortSpec("10001-10010"));
    // A range must run from low to high, and 0 and 65536 lie outside the port range.
    assertFalse(IntegrationWizard.isValidPortSpec("10010-10001"));
    assertFalse(IntegrationWizard.isValidPortSpec("0"));
    assertFalse(IntegrationWizard.isValidPortSpec("65536"));
    assertFalse(IntegrationWizard.isValidPortSpec("port"));
  }
}
