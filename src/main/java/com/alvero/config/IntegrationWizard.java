/*
 * Runs the console form of the server integration: it lists the startup-script generators, reads a
 * numbered choice and then a file path from standard input, and prints either the generic agent
 * option or the outcome of patching that file. The address, port and script helpers are static and
 * keep no state. Input that ends early surfaces as an IOException from ask, which runWizard
 * reports before returning.
 */
package com.alvero.config;

import com.alvero.ProfilerConfig;
import com.alvero.setup.AgentLocator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

/**
 * Console form of the Java EE server integration (Main's "-integrate" mode), and the checks and
 * script generation that the UI wizard shares with it.
 */
public final class IntegrationWizard {
  /**
   * Dot-separated labels of letters, digits and inner hyphens; no label may start or end with a
   * hyphen, so "a-b.example" matches and "-a" does not.
   */
  private static final Pattern HOST_NAME =
      Pattern.compile("[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*");
  /**
   * Checks only the shape of four dotted groups of one to three digits; the 0-255 range is checked
   * in isValidAddress.
   */
  private static final Pattern IPV4 = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})");

  private IntegrationWizard() {}

  /** One generator per server kind that the wizard offers, the generic JVM option last. */
  public static StartupScript[] createIntegrators(boolean isWindows) {
    return new StartupScript[] {
      new GeronimoScripts(),
      new GlassFishConfigFile(),
      new JBossConfigFile(),
      new JettyIntegration(),
      new JRunConfigFile(),
      new ResinIntegration(),
      new TomcatScript(),
      new WebLogicScript(),
      new WebSphereConfigurator(),
      new WebSphereLibertyScript(),
      new WildFlyConfigurator(),
      new GenericJvmConfigurator()
    };
  }

  /** A host name or a dotted IPv4 address. */
  public static boolean isValidAddress(String host) {
    // 253 characters is the longest a full host name may be in DNS text form.
    if (host == null || host.isEmpty() || host.length() > 253) {
      return false;
    }
    java.util.regex.Matcher m = IPV4.matcher(host);
    if (m.matches()) {
      for (int i = 1; i <= 4; i++) {
        if (Integer.parseInt(m.group(i)) > 255) {
          return false;
        }
      }
      return true;
    }
    return HOST_NAME.matcher(host).matches();
  }

  /** A port "N" or a range "N-M" with 1 &lt;= N &lt;= M &lt;= 65535. */
  public static boolean isValidPortSpec(String spec) {
    if (spec == null) {
      return false;
    }
    // Only the first dash splits the spec, so "1-2-3" leaves "2-3" as the upper bound, which fails
    // to parse and returns false.
    int dash = spec.indexOf('-');
    try {
      int from = Integer.parseInt(dash < 0 ? spec : spec.substring(0, dash));
      int to = dash < 0 ? from : Integer.parseInt(spec.substring(dash + 1));
      // Example: "8080" gives from = to = 8080 and passes; "9000-8000" fails because from exceeds
      // to; "-5" has an empty lower part and fails to parse.
      return from >= 1 && from <= to && to <= 65535;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  /** Patches a copy of the given startup file; returns the text to show to the user. */
  public static String generateScript(StartupScript script, File file) {
    try {
      // false means the script found no place for the agent option; IO failures are reported
      // through the message of the caught exception.
      if (script.patchFile(file)) {
        return script.getSuccessMessage(file);
      }
      return "Cannot create the startup script: no place to add the agent option was found in\n"
          + file.getAbsolutePath();
    } catch (IOException e) {
      return "Cannot create the startup script: " + e.getMessage();
    }
  }

  /**
   * The generated scripts refer to the agent by its path; a path with space characters is copied
   * to a safe directory first, which needs that directory to be writable.
   */
  public static String getInstallPathWarning() {
    String path = AgentLocator.getAgentPath(AgentLocator.is64BitJvm());
    // Null means no warning is needed, because only a path with a space is copied.
    if (!path.contains(" ")) {
      return null;
    }
    return "The profiler is installed to a directory with space characters in its path:\n"
        + path
        + "\n\nThe agent will be copied to a directory without spaces, and the generated scripts will refer to the copy.";
  }

  public static void runWizard() {
    // Not closed here, so System.in stays open after the wizard returns.
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    try {
      StartupScript[] scripts = createIntegrators(ProfilerConfig.isWindows);
      System.out.println("Java EE server integration wizard\n");
      for (int i = 0; i < scripts.length; i++) {
        // Trailing whitespace is stripped, so an empty type name leaves no dangling space after
        // the display name.
        System.out.println(("  " + (i + 1) + ". " + scripts[i].getDisplayName() + " "
            + scripts[i].getServerType().getNameWithVersion(false)).replaceAll("\\s+$", ""));
      }
      StartupScript script = null;
      // Repeats until a number in range is entered; out-of-range and non-numeric input both ask
      // again, and only end of input leaves through the IOException.
      while (script == null) {
        String line = ask(in, "\nChoose the server [1-" + scripts.length + "]: ");
        try {
          int n = Integer.parseInt(line.trim());
          if (n >= 1 && n <= scripts.length) {
            script = scripts[n - 1];
          }
        } catch (NumberFormatException ignored) {
          // asked again
        }
      }
      // the agent of the profiler's own bitness; the UI wizard asks for it instead
      script.quoted = AgentLocator.is64BitJvm();
      // The generic option patches no file: it prints the command with the help text and ends the
      // wizard.
      if (script instanceof GenericJvmConfigurator) {
        System.out.println(GenericJvmConfigurator.HELP_TITLE + "\n\n" + script.getAgentCommand()
            + "\n\n" + GenericJvmConfigurator.HELP_INSTRUCTIONS);
        return;
      }
      while (true) {
        // the title carries the mnemonic mark of the UI wizard's label
        String path = ask(in, script.getTitleLine().replaceFirst("_", "") + ": ").trim();
        File file = new File(path);
        // Directories and missing paths are both rejected, and the path is asked for again.
        if (!file.isFile()) {
          System.out.println("The specified file does not exist");
          continue;
        }
        System.out.println(generateScript(script, file));
        return;
      }
    } catch (IOException e) {
      System.out.println("Error: " + e.getMessage());
    }
  }

  private static String ask(BufferedReader in, String prompt) throws IOException {
    System.out.print(prompt);
    System.out.flush();
    String line = in.readLine();
    // readLine returns null at end of stream; turning that into an exception keeps the prompt
    // loops from repeating forever.
    if (line == null) {
      throw new IOException("end of input");
    }
    return line;
  }
}
