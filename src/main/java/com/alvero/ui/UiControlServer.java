/*
 * Lets a second process hand commands to an already running UI process over loopback TCP. On
 * activate, the server binds a free local port, records it in a temp marker file whose name ends
 * with the port, and answers requests on a daemon thread. A sender lists the marker files and
 * pings each port in parallel, deleting markers that are malformed or do not answer. It then sends
 * its command to the first live port that acknowledges it. Each request is a magic long followed
 * by a newline-joined command string, and the reply is a single long.
 */
package com.alvero.ui;

import com.alvero.runtime.Packet;
import com.alvero.settings.Lifecycle;
import com.alvero.settings.Workspace;
import com.alvero.snapshot.LocalController;
import com.alvero.heap.dominators.ParallelExecutor;
import com.alvero.n.menu.MainFrameManager;
import com.alvero.snapshots.SnapshotManager;
import com.alvero.n.triggers.SnapshotWindowOpener;
import com.alvero.util.Asserts;
import com.alvero.util.FileUtils2;
import com.alvero.util.Log;
import com.alvero.util.Hosts;
import com.alvero.util.StringUtils;
import com.alvero.util.TempDirs;
import com.alvero.util.WrappedException;

import java.awt.EventQueue;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * For controlling the UI process from another process
 */
public final class UiControlServer implements Lifecycle {
  /**
   * Marker files are found by this name prefix, and the text after it must parse as the port.
   */
  private static final String MARKER_PREFIX = ".yjp_ui_20161012_";

  /**
   * A request that does not start with this value is answered with NO_RESPONSE.
   */
  private static final long REQUEST_MAGIC = 123456798L;

  /**
   * Sent back only when a request was recognized and handled; trySend treats any other reply as
   * failure.
   */
  private static final long RESPONSE_MAGIC = 246913596L;
  private static final long NO_RESPONSE = 0;

  public static final String COMMAND_PING = "ui_ctrl_ping";

  public static final String COMMAND_ACTIVATE_WINDOW = "ui_ctrl_activate_window";

  /** COMMAND + port + snapshot id + snapshot directory (optional) */
  public static final String COMMAND_CONNECT = "ui_ctrl_connect";

  /**
   * Static; activate sets it and stop clears it. findOtherInstances skips this file, so a process
   * never pings itself.
   */
  private static File markerFile;

  public static UiControlServer getInstance() {
    UiControlServer instance = Workspace.current().requireComponent(UiControlServer.class);
    if (instance == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return instance;
  }

  /**
   * With id -1, a failure to open the session window propagates as a WrappedException on the event
   * thread; with any other id, the snapshot for that id is deleted instead.
   */
  private static void openSession(final int port, final long id, final String dir) {
    if (dir == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    // Deferred to the event thread, since this is called from the listener thread and it opens a
    // window.
    EventQueue.invokeLater(
        () -> {
          // An empty directory, as sent by a connect request with a blank last line, adds nothing.
          if (!dir.isEmpty()) {
            SnapshotManager.getInstance().addDirectory(new File(dir));
          }
          try {
            SnapshotWindowOpener.openSessionWindow(new LocalController(port));
          } catch (Exception e) {
            if (id == -1) {
              throw new WrappedException(e);
            } else {
              SnapshotManager.getInstance().deleteForId(id);
            }
          }
        });
  }

  private static void bringToFront() {
    EventQueue.invokeLater(() -> MainFrameManager.getInstance().getMainFrame().toFront());
  }

  /**
   * Setup failures are logged, not thrown, so the process keeps running without the server.
   */
  @Override
  public void activate() {
    try {
      ServerSocket serverSocket;
      try {
        // Port 0 asks for any free port, 50 is the backlog, and a null host resolves to the
        // loopback address, so only local processes can connect.
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName(null));
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
      int port = serverSocket.getLocalPort();
      if (port <= 0) Asserts.fail();
      // The port is stored in the marker file name so other processes can find it.
      markerFile = TempDirs.createTempFile(MARKER_PREFIX, port);
      Log.info("marker: created " + markerFile);
      Thread thread =
          new Thread(
              () -> {
                // The loop never exits; the daemon flag lets the JVM end without stopping it.
                while (true) {
                  try {
                    Socket socket = serverSocket.accept();
                    try (socket) {
                      // A client that stops sending holds the single listener for at most 30
                      // seconds before the read times out.
                      socket.setSoTimeout(30 * 1000);
                      try (DataOutputStream dos =
                              new DataOutputStream(
                                  new BufferedOutputStream(socket.getOutputStream()));
                          DataInputStream dis =
                              new DataInputStream(
                                  new BufferedInputStream(socket.getInputStream()))) {
                        // Unless reading or writing fails, each accepted connection gets one long
                        // in reply: RESPONSE_MAGIC if the request was handled, otherwise
                        // NO_RESPONSE.
                        if (handleRequest(dis)) {
                          dos.writeLong(RESPONSE_MAGIC);
                        } else {
                          dos.writeLong(NO_RESPONSE);
                        }
                        Packet.flush(dos);
                      }
                    }
                  } catch (IOException ignored) {
                  }
                }
              },
              "YJP-UI-RequestListener");
      thread.setDaemon(true);
      thread.setPriority(Thread.MIN_PRIORITY);
      thread.start();

      // Pinging the other markers here also deletes those whose port does not answer.
      findOtherInstances();
    } catch (Exception e) {
      Log.error(e);
    }
  }

  private boolean handleRequest(DataInputStream dis) throws IOException {
    if (dis == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    long magic = dis.readLong();
    if (magic != REQUEST_MAGIC) return false;
    String commandString = Packet.readStringNotNull(dis);
    // The limit -1 keeps trailing empty lines, such as the empty directory of a connect request.
    String[] lines = commandString.split("\n", -1);

    // Only the first line selects the command. Ping and activate ignore any further lines, and an
    // unknown command yields false.
    switch (lines[0]) {
      case COMMAND_PING -> {
        return true;
      }
      case COMMAND_ACTIVATE_WINDOW -> {
        bringToFront();
        return true;
      }
      case COMMAND_CONNECT -> {
        // COMMAND_CONNECT\nport\nid\ndir
        if (lines.length != 4) return false;
        Integer port = StringUtils.parseIntOrNull(lines[1]);
        if (port == null) return false;
        Long id = StringUtils.parseLongOrNull(lines[2]);
        if (id == null) return false;
        String dir = lines[3];
        openSession(port, id, dir);
        return true;
      }
    }
    return false;
  }

  /**
   * Deletes this process's marker so senders stop finding it; a second call finds markerFile null
   * and does nothing.
   */
  public void stop() {
    if (markerFile != null) {
      FileUtils2.deleteFile(markerFile);
      markerFile = null;
    }
  }

  /**
   * Returns true as soon as one running instance acknowledges the command. Returns false when no
   * marker leads to a live instance or every send fails. Each candidate has already answered a
   * ping, and the command then goes to it over a second connection.
   */
  public static boolean sendToRunningInstance(String... commandWithArguments) {
    if (commandWithArguments == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    Asserts.arrayFilled(commandWithArguments);
    ParallelExecutor<Integer> pool = findOtherInstances();
    for (Integer port : pool.collectResults()) {
      // A null result stands for a marker that was malformed or unresponsive and has already been
      // deleted.
      if (port == null) continue;
      if (trySend(port, commandWithArguments)) return true;
    }
    return false;
  }

  private static ParallelExecutor<Integer> findOtherInstances() {
    ParallelExecutor<Integer> pool = new ParallelExecutor<>();
    for (final File file : TempDirs.listTempFiles(MARKER_PREFIX)) {
      // The own marker is compared by canonical path, so different spellings of the same path
      // still match.
      if (markerFile != null && FileUtils2.sameCanonicalPath(file, markerFile)) continue;
      Log.info("marker: found " + file);
      pool.submit(
          () -> {
            // Each check runs in the pool, so several markers are pinged at once. For a name made
            // of the prefix followed by 5140, the port is 5140.
            String portStr = file.getName().substring(MARKER_PREFIX.length());
            Integer port = StringUtils.parseIntOrNull(portStr);
            if (port == null) {
              Log.info("marker: delete bad port " + file);
              FileUtils2.deleteFile(file);
              return null;
            }
            // A port with no acknowledging listener counts as stale, and its marker is removed.
            if (!trySend(port, COMMAND_PING)) {
              Log.info("marker: delete stale " + file);
              FileUtils2.deleteFile(file);
              return null;
            }
            return port;
          });
    }
    return pool;
  }

  private static boolean trySend(int port, String... commandWithArguments) {
    if (commandWithArguments == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // Any failure, such as a refused connection, a timeout or a bad stream, returns false instead
    // of throwing.
    try (Socket socket = new Socket(Hosts.getLocalHost(), port);
        DataOutputStream dos =
            new DataOutputStream(new BufferedOutputStream(socket.getOutputStream())); ) {
      try (DataInputStream dis =
          new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
        // The 5-second timeout bounds the wait for the reply long.
        socket.setSoTimeout(5 * 1000);
        dos.writeLong(REQUEST_MAGIC);
        // Arguments are joined with newlines, matching the split in handleRequest.
        Packet.writeStringNotNull(dos, StringUtils.join(commandWithArguments, "\n", false));
        dos.flush();
        long response = dis.readLong();
        return response == RESPONSE_MAGIC;
      }
    } catch (Throwable ignored) {
      return false;
    }
  }
}
