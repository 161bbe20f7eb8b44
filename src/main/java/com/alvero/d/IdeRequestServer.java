/*
 * Serves the profiler's open-source requests on a loopback socket. start binds a free port,
 * records it in a temp file and hands the socket to a daemon thread that accepts one connection at
 * a time. Each connection is read by answer, which checks the magic number, dispatches on the
 * request code to setProject or open, and writes a reply header and payload. Requests run strictly
 * in sequence on that thread, so one slow open delays the next connection.
 */
package com.alvero.d;

import com.alvero.runtime.Packet;
import com.alvero.util.Log;
import com.alvero.util.TempDirs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The plugin's side of the profiler's open-in-IDE requests (com.alvero.ide.IdeIntegration): a local
 * port, announced by a ".yjp_ide<port>" file in the temp folder, where each connection carries one
 * request and its answer in the Packet format. A subclass opens the sources in its IDE.
 */
public abstract class IdeRequestServer {
  /** Starts answering the profiler's requests for the IDE, on a daemon thread. */
  public static void start(IdeRequestServer ide) {
    ServerSocket server;
    try {
      // Port 0 lets the system choose a free port; binding to loopback keeps other hosts from
      // connecting; 50 is the backlog.
      server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    } catch (IOException ex) {
      Log.error("Cannot accept the profiler's requests", ex);
      return;
    }
    // The port is announced only through this temp file, so without it no client learns where to
    // connect.
    TempDirs.createTempFile(TempDirs.IDE_DIR_NAME, server.getLocalPort());
    Log.info("Listening for the profiler's requests on port " + server.getLocalPort());
    Thread thread = new Thread(() -> ide.serve(server), "Profiler requests");
    // A daemon thread never keeps the JVM alive on its own.
    thread.setDaemon(true);
    thread.start();
  }

  /** Chooses the project of the following requests; the answer is shown in the profiler's log. */
  protected abstract String setProject(String name);

  /** Opens the class's source, or the member's; field, method and file may be null, line 0. */
  protected abstract boolean open(String className, String field, String method, String file, int line, String[] argTypes);

  private void serve(ServerSocket server) {
    while (!server.isClosed()) {
      // One request per connection: the socket and both streams are closed after each answer.
      try (Socket s = server.accept();
           DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
           DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()))) {
        answer(in, out);
      } catch (IOException ex) {
        // A failed or malformed request is logged, and the loop goes on to the next connection
        // while the server stays open.
        Log.error(ex);
      }
    }
  }

  private void answer(DataInputStream in, DataOutputStream out) throws IOException {
    // Any other leading int drops the connection without a reply.
    if (in.readInt() != Packet.MAGIC) throw new IOException("not a profiler request");
    int code = in.readInt();
    switch (code) {
      // Reply codes follow the request codes: 30000, 34000 and 33000 answer with the code plus
      // one, and 31002 answers with 31001.
      case 30000:
        Log.info("ping");
        Packet.writeHeader(out, 30001);
        break;
      case 34000: {
        // "set_ide_project_name NAME"
        String command = Packet.readStringNotNull(in);
        Log.info(command);
        Packet.writeHeader(out, 34001);
        // Everything after the first space is the project name; with no space, indexOf gives -1,
        // so the whole command is passed.
        Packet.writeStringNullable(out, setProject(command.substring(command.indexOf(' ') + 1)));
        break;
      }
      case 31002: {
        String className = Packet.readStringNotNull(in);
        String field = Packet.readStringNullable(in);
        String method = Packet.readStringNullable(in);
        String file = Packet.readStringNullable(in);
        int line = Packet.readInt(in);
        // The argument types follow as a count and then that many strings.
        String[] args = new String[Packet.readInt(in)];
        for (int i = 0; i < args.length; i++) args[i] = Packet.readStringNotNull(in);
        Packet.writeHeader(out, 31001);
        // The result goes back as an int, 1 for found and 0 for not found.
        Packet.writeInt(out, opened(className, field, method, file, line, args) ? 1 : 0);
        break;
      }
      case 33000: {
        String className = Packet.readStringNotNull(in);
        int line = Packet.readInt(in);
        Packet.writeHeader(out, 33001);
        // A class-and-line request opens with no field, method or file and an empty argument list.
        Packet.writeInt(out, opened(className, null, null, null, line, new String[0]) ? 1 : 0);
        break;
      }
      default:
        throw new IOException("unknown request " + code);
    }
    // The reply stays in the buffered stream until this flush, and the connection closes right
    // after.
    Packet.flush(out);
  }

  private boolean opened(String className, String field, String method, String file, int line, String[] args) {
    boolean found = open(className, field, method, file, line, args);
    // Logs each open request and whether it was found, since otherwise the result only goes back
    // to the profiler.
    Log.info("open " + className + (field != null ? " field " + field : "")
        + (method != null ? " method " + method + "(" + String.join(", ", args) + ")" : "")
        + (file != null ? " file " + file : "") + " line " + line + (found ? "" : " -> not found"));
    return found;
  }
}
