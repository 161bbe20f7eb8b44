/*
 * Starts a UiControlServer, finds its marker file in the temp directory by comparing against the
 * files present beforehand, and takes the port from the marker's name. The send method writes a
 * request magic and a command string over a loopback socket and returns the long the server
 * answers. The test expects the response magic for a ping and 0 for every malformed request, and
 * it checks that stop deletes the marker.
 */
package com.alvero.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvero.runtime.Packet;
import com.alvero.util.TempDirs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The single-instance control server: it answers only well-formed requests with its magic, and
 * its marker file (which names the port) lives exactly as long as the server.
 */
class UiControlServerTest {
  /**
   * This must match the prefix the server uses for marker names, because the port is parsed from
   * whatever follows it.
   */
  private static final String PREFIX = ".yjp_ui_20161012_";
  private static final long REQUEST_MAGIC = 123456798L;
  private static final long RESPONSE_MAGIC = 246913596L;

  private static long send(int port, long magic, String command) throws Exception {
    try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
      // A five-second read timeout makes a server that never answers fail the test with an
      // exception instead of leaving it hanging.
      socket.setSoTimeout(5000);
      DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
      DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
      out.writeLong(magic);
      Packet.writeStringNotNull(out, command);
      // The output is buffered, so without this flush the server would never see the request and
      // readLong would time out.
      out.flush();
      return in.readLong();
    }
  }

  @Test
  void answersOnlyValidCommands() throws Exception {
    // Existing markers are recorded first, so markers left by other servers on the machine are not
    // mistaken for this one.
    Set<File> before = new HashSet<>(Arrays.asList(TempDirs.listTempFiles(PREFIX)));
    UiControlServer server = new UiControlServer();
    server.activate();
    File marker = null;
    for (File f : TempDirs.listTempFiles(PREFIX)) {
      if (!before.contains(f)) {
        marker = f;
      }
    }
    try {
      assertTrue(marker != null && marker.isFile(), "the running server leaves a marker");
      int port = Integer.parseInt(marker.getName().substring(PREFIX.length()));

      assertEquals(RESPONSE_MAGIC, send(port, REQUEST_MAGIC, UiControlServer.COMMAND_PING));
      // Each malformed case must still receive an answer of 0 rather than a dropped connection,
      // which would make readLong fail at end of stream or time out.
      assertEquals(0L, send(port, REQUEST_MAGIC + 1, UiControlServer.COMMAND_PING), "wrong magic");
      assertEquals(0L, send(port, REQUEST_MAGIC, "ui_ctrl_unknown"), "unknown command");
      assertEquals(0L, send(port, REQUEST_MAGIC, "\n"), "no command");
      // A connect whose port line is not a number is refused even though enough lines follow it.
      assertEquals(0L, send(port, REQUEST_MAGIC, "ui_ctrl_connect\nport\n1\n/tmp"), "port not a number");
      // Only two values follow the command here, with no final line terminator, which counts as
      // too few lines.
      assertEquals(0L, send(port, REQUEST_MAGIC, "ui_ctrl_connect\n10001\n1"), "too few lines");
    } finally {
      server.stop();
    }
    // The check comes after stop, and marker is non-null here because a null marker would already
    // have failed the assertion inside the try.
    assertFalse(marker.exists(), "stop removes the marker");
  }
}
