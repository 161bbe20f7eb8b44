/*
 * Starts a child JVM without the agent and runs com.alvero.Attach in a separate java process to
 * load the agent library into it by pid. It then reads the agent's port from the child's output
 * and checks through ControllerImpl for attach mode and the requested session name. Attaching to a
 * pid whose process has ended must make Attach exit with 34.
 */
package com.alvero.attach;

import com.alvero.api.ControllerImpl;
import com.alvero.api.StandInAgentJvm;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Attach.main loads the agent library into a running JVM; the library starts the stand-in agent,
 * which then serves the controller in attach mode. The library is the one -Dyjp.agent.path names,
 * else libyjpagent.so on java.library.path.
 */
class AttachTest {
  static File agentLibrary() {
    String path = System.getProperty("yjp.agent.path", "");
    // With no yjp.agent.path property, the first directory of java.library.path is used.
    return path.isEmpty() ? new File(System.getProperty("java.library.path").split(File.pathSeparator)[0], "libyjpagent.so") : new File(path);
  }

  private static int attach(long pid, String options) throws Exception {
    Process attach = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                                        "-cp", StandInAgentJvm.mainClasses() + File.pathSeparator + System.getProperty("java.class.path"),
                                        "com.alvero.Attach", Long.toString(pid), agentLibrary().getAbsolutePath(), options)
      .inheritIO().start();
    // Fails if Attach has not finished within 60 s; inheritIO shows its output in the test log.
    assertTrue(attach.waitFor(60, TimeUnit.SECONDS));
    return attach.exitValue();
  }

  @Test
  void attachedAgentServesTheControllerInAttachMode() throws Exception {
    try (StandInAgentJvm jvm = new StandInAgentJvm(null)) {
      assertEquals(0, attach(jvm.pid(), "jar=" + StandInAgentJvm.agentJar() + ",sessionname=Attached"));
      ControllerImpl controller = new ControllerImpl("127.0.0.1", jvm.waitForPort());
      assertTrue(controller.isAttachMode());
      assertEquals("Attached", controller.getSessionName());
      assertEquals(jvm.pid(), controller.getPid());
    }
  }

  @Test
  void attachToAProcessThatIsGoneFails() throws Exception {
    long pid;
    try (StandInAgentJvm jvm = new StandInAgentJvm(null)) {
      pid = jvm.pid();
    }
    assertEquals(34, attach(pid, ""));
  }
}
