package com.alvero.j.rpc;

import com.alvero.api.StandInAgentJvm;
import com.alvero.attach2.Endpoint;
import com.alvero.j.sftp.ConnectionParams;
import com.alvero.j.sftp.KeyCredentials;
import com.alvero.j.sftp.SshConnection;
import com.alvero.j.sftp.SshException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The -host-server requests that the remote flow sends over SSH: one JSON request in, one answer out.
 */
class CommandServerTest {
  private static JsonElement call(String request) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new CommandServer().serve(new ByteArrayInputStream(request.getBytes(StandardCharsets.UTF_8)), out);
    // Only the "out" member is returned, so each test sees the answer's payload and not its
    // envelope.
    return JsonParser.parseString(out.toString("UTF-8")).getAsJsonObject().get("out");
  }

  @Test
  void hostInfoAndJvmListAnswerAsJson() throws Exception {
    JsonObject host = call("{\"cmd\":\"getHostInfo\"}").getAsJsonObject();
    assertEquals(System.getProperty("java.version"), host.get("java.version").getAsString());

    try (StandInAgentJvm jvm = new StandInAgentJvm("")) {
      JsonArray vms = call("{\"cmd\":\"getVmInfos\"}").getAsJsonArray();
      assertTrue(vms.toString().contains(Long.toString(jvm.pid())), vms.toString());
    }
    // The unknown command comes out of call as an exception whose message names the command.
    Exception e = assertThrows(Exception.class, () -> call("{\"cmd\":\"reboot\"}"));
    assertEquals("Unknown command: reboot", e.getMessage());
  }

  private static void run(String... command) throws Exception {
    assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
  }

  /** The SSH connection the remote flow runs on, against a local sshd with keys made here. */
  @Test
  void sshConnectionTrustsOnlyAHostKeyListedInKnownHosts() throws Exception {
    assumeTrue(new File("/usr/sbin/sshd").canExecute(), "needs openssh-server");
    Path dir = Files.createTempDirectory("sshd");
    // The empty -N argument gives the key no passphrase; the private key lands in dir/host and the
    // public one in dir/host.pub.
    run("ssh-keygen", "-q", "-t", "ed25519", "-N", "", "-f", dir + "/host");
    run("ssh-keygen", "-q", "-t", "rsa", "-m", "PEM", "-N", "", "-f", dir + "/user");
    int port;
    // Port 0 makes the OS pick a free port; the probe socket is closed so sshd can bind that port.
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    // StrictModes no skips sshd's permission checks on the temp files; PidFile none keeps it from
    // writing a pid file.
    Files.write(dir.resolve("config"), ("ListenAddress 127.0.0.1\nHostKey " + dir + "/host\nAuthorizedKeysFile " + dir
        + "/user.pub\nStrictModes no\nPidFile none\n").getBytes(StandardCharsets.UTF_8));
    // -D keeps sshd in the foreground as this child process, so destroy in the finally block ends
    // it; -e sends its log to stderr.
    Process sshd = new ProcessBuilder("/usr/sbin/sshd", "-D", "-e", "-p", Integer.toString(port), "-f", dir + "/config").start();
    String home = System.getProperty("user.home");
    try {
      // Polls until sshd accepts connections, up to 51 attempts 100 ms apart (about 5 s), then
      // rethrows the last failure.
      for (int i = 0; ; i++) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
          break;
        } catch (Exception e) {
          if (i == 50) throw e;
          Thread.sleep(100);
        }
      }
      // From here on the connection looks for .ssh/known_hosts under dir; the original home is
      // restored in the finally block.
      System.setProperty("user.home", dir.toString());
      ConnectionParams direct = new ConnectionParams(new Endpoint("127.0.0.1", port),
          new KeyCredentials(System.getProperty("user.name"), dir + "/user", new byte[0]));
      try (SshConnection unknown = new SshConnection(direct)) {
        // No known_hosts exists yet, so connecting must fail on the unknown host key.
        SshException e = assertThrows(SshException.class, unknown::connect);
        assertTrue(e.getMessage().contains("UnknownHostKey"), e.getMessage());
      }

      Files.createDirectory(dir.resolve(".ssh"));
      // A non-default port is written in the OpenSSH "[host]:port key" form, followed by the
      // host.pub line.
      Files.write(dir.resolve(".ssh/known_hosts"), ("[127.0.0.1]:" + port + " "
          + new String(Files.readAllBytes(dir.resolve("host.pub")), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
      try (SshConnection known = new SshConnection(direct)) {
        known.connect();
        // a hop of a tunnel: reached through a forwarded port, its key listed under the host as configured
        ConnectionParams forwarded = new ConnectionParams(new Endpoint("127.0.0.1", known.addPortForwarding("127.0.0.1", port)),
            direct.getAuthParams());
        try (SshConnection hop = new SshConnection(forwarded)) {
          hop.setConfig(direct);
          // execCommand returns the remote exit status, and "true" exits with 0.
          assertEquals(0, hop.execCommand("true", null));
        }
      }
    } finally {
      System.setProperty("user.home", home);
      sshd.destroy();
    }
  }
}
