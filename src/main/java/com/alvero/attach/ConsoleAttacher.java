/*
 * Attaches the profiler agent to a running JVM from the console. The target PID comes from the
 * command line or, when none is given, from a printed table of JVMs and an interactive prompt that
 * also asks for startup options. After JvmAttacher2.attach succeeds, it waits up to ten seconds
 * for the agent's port, unless a system property skips that wait. Every failure prints a message
 * and ends the process with status 1.
 */
package com.alvero.attach;

import com.alvero.Natives;
import com.alvero.attach2.AttachResult;
import com.alvero.util.ConsoleInput;
import com.alvero.util.StringUtils;

import java.io.File;
import java.util.List;

public final class ConsoleAttacher {

  /**
   * Used both to hide this process from the list and to refuse attaching to it.
   */
  private final static int ownPid = Natives.getPid();

  /**
   * Attaches either the given PID or one chosen interactively; commandLineOptions is used only
   * together with commandLinePid.
   */
  public static void attach(String commandLinePid, String commandLineOptions) {
    // List JVMs available for attach

    if (commandLinePid == null && !JvmEnumerator.isEnumeratorAvailable()) {
      System.out.println("Cannot start: attach.jar is not in the classpath");
      System.exit(1);
      return;
    }

    int pid;
    String options;

    if (commandLinePid != null) {
      // A non-numeric PID exits with status 1.
      Integer t = StringUtils.parseInteger(commandLinePid);
      if (t == null) {
        System.out.println("PID should be a number");
        System.exit(1);
        return;
      }

      pid = t;
      // Command-line options are passed on without validation and may be null, which the message
      // below reports as default options.
      options = commandLineOptions;
    } else {
      // listJvms prints the table and returns every JVM found, this one included.
      List<ProcessInfo2> processList = listJvms();
      AttachSelection selection = promptForJvm(processList);
      // Null means the user entered 0 to exit.
      if (selection == null) {
        return;
      }
      pid = selection.pid;
      options = selection.options;
    }

    System.out.println("Attaching to process " + pid + (StringUtils.isEmpty(options) ? " using default options" : " using options " + StringUtils.toDisplayString(options)));

    AttachResult attachResult = JvmAttacher2.attach(pid, options, false);

    if (attachResult.hasError()) {
      // Flushing first keeps earlier output from interleaving with the error text.
      System.out.flush();
      System.err.flush();
      System.out.println("\n" + attachResult.getErrorMessage() + "\n\nSolution: start JVM with the profiler agent instead of attaching it to a running JVM:\nhttps://www.alvero.com/docs/java/help/running_with_profiler.jsp");
      System.exit(1);
      return;
    }

    // Check if process VM is responsive to attach

    if ("true".equals(System.getProperty("yjp.attach.wizard.skip.process.check"))) {
      System.out.println("The profiler agent has attached.");
      return;
    }

    System.out.println("The profiler agent has attached. Waiting while it initializes...");

    int waitSeconds = 10;
    // A return of 0 means no agent port appeared within waitSeconds; otherwise the value is the
    // port the agent listens on.
    int port = JvmAttacher2.waitForMarker(waitSeconds, pid);
    if (port == 0) {
      // The log path is built from the target PID, e.g. PID 4242 gives 4242.log under .yjp/log in
      // that process's user home.
      System.out.println("\nSorry, the profiler agent has not been detected after waiting for " +
                         waitSeconds + " seconds.\n" + "Please check whether the process " + pid + " is still running.\nAlso check log file <process " + pid + "'s user's home>" +
                         File.separatorChar + ".yjp" + File.separatorChar + "log" + File.separatorChar + pid + ".log for errors.");
      System.exit(1);
      return;
    }

    System.out.println("The agent is loaded and is listening on port " + port + ".");
    System.out.println("Now you can connect to it from the profiler UI.");
  }

  /**
   * Loops until a usable PID is entered; 0 returns null. A PID missing from the list is still
   * accepted. Only a PID whose agent is already active is refused.
   */
  private static AttachSelection promptForJvm(List<ProcessInfo2> processList) {
    System.out.println("Enter PID of the application you want to attach (0 to exit) and press Enter:");

    while (true) {
      int pid = ConsoleInput.readInt();
      if (pid == 0) {
        System.out.println("Exited");
        return null;
      }

      // Negative numbers are refused and the loop asks again.
      if (pid < 1) {
        System.out.println("PID number is incorrect. Please re-enter.");
        continue;
      }

      // The printed table never lists this process, but typing its PID is still refused here.
      if (pid == ownPid) {
        System.out.println("Cannot profile the profiler UI instance itself.");
        continue;
      }

      ProcessInfo2 processInfo = null;
      {
        // The list is searched only to spot a PID whose agent is already loaded; a PID not in it
        // passes through.
        for (ProcessInfo2 processInfo2 : processList) {
          if (processInfo2.getPid() == pid) {
            processInfo = processInfo2;
            break;
          }
        }
      }

      if (processInfo != null && processInfo.isAgentActive()) {
        System.out.println("Agent already loaded, agent port is " + processInfo.getAgentInfo().port);
        continue;
      }

      // The label lets choice 1 restart the options prompt from inside the inner menu loop.
      optionsLoop:
      while (true) {
        System.out.println("Please specify comma-separated list of startup options, or press Enter for default options (recommended):");
        String options = ConsoleInput.readLine();
        // A non-empty result names the invalid part. An empty result means the options passed
        // validation.
        String fixedOptions = Natives.validateStartupOptions(options);

        if (!fixedOptions.isEmpty()) {
          System.out.println("\n\n******* WARNING! *******\n\n");
          System.out.println("Invalid option: " + fixedOptions);
          System.out.println();
          System.out.println("1) Re-enter the options (recommended)");
          System.out.println("2) Ignore and continue (profiled application may not start)");

          // Entering 0 exits, 1 re-prompts for options, and 2 keeps the options as typed. Any
          // other number asks again.
          while (true) {
            int choice = ConsoleInput.readInt();
            if (choice == 0) {
              System.out.println("Exited");
              return null;
            }

            if (choice == 1) {
              continue optionsLoop;
            }
            if (choice == 2) {
              // The original, unvalidated options are used as entered.
              return new AttachSelection(pid, options);
            }

            System.out.println("Entered number is incorrect. Please re-enter.");
          }
        }

        // Options that pass validation end the prompt.
        return new AttachSelection(pid, options);
      }
    }
  }

  private static List<ProcessInfo2> listJvms() {
    final JvmEnumerator enumerator = new JvmEnumerator();

    // The returned list still contains this process; only the printed table skips it.
    List<ProcessInfo2> result = enumerator.collect();
    // The banner names the Java home of this process, which does the enumerating.
    System.out.println("Enumerating running JVMs with " + new File(System.getProperty("java.home")).getAbsolutePath());

    if (result.isEmpty()) {
      System.out.println("No running JVMs found.\n");
    } else {
      System.out.println("Running JVMs:");
      System.out.println();
      // Name is left-aligned in 32 characters and PID right-aligned in 6, so PID 4242 prints as
      // two spaces followed by 4242.
      System.out.format("%-32s |%6s| %-32s\n", "Name", "PID", "Profiler Agent");
      System.out.println(StringUtils.repeat('-', 32) + " |" + StringUtils.repeat('-', 6) + "|" + StringUtils.repeat('-', 32));
      for (final ProcessInfo2 jvmDesc : result) {
        // This process is left out so the user is not offered it.
        if (ownPid == jvmDesc.pid) {
          continue;
        }
        System.out.format("%-32s |%6d| %-36s\n", jvmDesc.getSessionDesc(), jvmDesc.pid, jvmDesc.isAgentActive() ? "Loaded, agent port is " + jvmDesc.getAgentInfo().port : "Not loaded");
      }
      System.out.println();
    }
    return result;
  }
}
