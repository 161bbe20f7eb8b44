/*
 * Command-line tool that checks a PID, an agent path and optional startup options, then attaches
 * to that JVM through the Attach API and loads the native agent. Each outcome ends in a process
 * exit with its own status.
 */
package com.alvero;

import com.sun.tools.attach.AgentInitializationException;
import com.sun.tools.attach.VirtualMachine;
import com.alvero.util.Assertions;
import com.alvero.util.StringUtils;

/**
 *  Attach java agent to pid
 */
public final class Attach {

  public static void main(String[] args) {
    // Exactly two or three arguments are accepted; any other count prints usage and exits with 33,
    // the same status used for a non-numeric PID.
    if (args.length != 2 && args.length != 3) {
      System.out.println("Use: PID path_to_agent [startup_options]");
      exitProcess(33);
      return;
    }

    String pidStr = args[0];
    Integer pid = StringUtils.parseInteger(pidStr);
    // A null result from parseInteger is taken to mean the text is not a number, for example
    // "abc".
    if (pid == null) {
      System.out.println("PID is not a number: " + pidStr);
      exitProcess(33);
      return;
    }

    System.out.println("PID: " + pidStr);

    String agentPath = args[1];
    System.out.println("path_to_agent: " + agentPath);

    // Without a third argument the agent receives an empty options string.
    String startupOptions = args.length == 3 ? args[2] : "";
    System.out.println("startupOptions: " + startupOptions);

    attachAgent(pid.intValue(), agentPath, startupOptions);
  }

  private static void attachAgent(int pid, String agentPath, String startupOptions) {
    try {
      VirtualMachine vm = VirtualMachine.attach(Integer.toString(pid));
      System.out.println("VirtualMachine: " + vm);
      try {
        System.out.println("Waiting the agent to load...");
        // The checker thread starts before the blocking loadAgentPath call so it can run during
        // loading. As a daemon it does not keep the JVM alive after this tool exits.
        Thread t = new Thread(new AgentLoadTimeout(), "Agent status checker");
        t.setDaemon(true);
        t.start();
        vm.loadAgentPath(agentPath, startupOptions);
        System.out.println("OK (loadAgentPath successfully finished)");
      } finally {
        // Detach runs whether or not loading succeeded. An exception thrown by detach itself still
        // reaches the catch clauses below.
        vm.detach();
      }
    } catch (UnsatisfiedLinkError e) {
      System.out.println("Attach native library failed to load: " + Assertions.describe(e));
      System.exit(31);
    } catch (AgentInitializationException e) {
      // loadAgentPath failed
      System.out.println("Cannot attach profiler agent to JVM: AgentInitializationException, return value=" + e.returnValue());
      e.printStackTrace(System.out);
      exitProcess(34);
    } catch (Throwable t) {
      t.printStackTrace(System.out);
      exitProcess(34);
    }

    // Reached only after a successful load and detach, because every catch clause exits first.
    exitProcess(0);
  }

  private static void exitProcess(int code) {
    System.exit(code);
  }

  /**
   * Package-visible route to the same exit path used inside this class.
   */
  static void exit(int status) {
    exitProcess(status);
  }
}
