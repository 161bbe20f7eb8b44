/*
 * Stand-in for an IDE running the profiler's plugin (open in IDE; see README and PLAN.md). It is
 * not the plugin: it listens on a local port, announces the port with a ".yjp_ide<port>" file in the
 * temp directory, where the profiler looks for running plugins, prints each request, and answers in
 * the Packet format of com.alvero.runtime.Packet. Like an IDE with a project open, it opens a class
 * only when the class's source file lies under its source root (a.b.C$D -> a/b/C.java).
 *
 * Usage: java -cp target/classes:target/stub-classes stubs.IdePeer SOURCE_ROOT [TEMP_DIR]
 */
package stubs;

import com.alvero.runtime.Packet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class IdePeer implements AutoCloseable {
  private final File sourceRoot;
  private final ServerSocket server;
  private final File portFile;
  private String projectName = "";
  /** One line per request, as printed. */
  public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

  public IdePeer(File sourceRoot, File tempDir) throws IOException {
    this.sourceRoot = sourceRoot;
    this.server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    this.portFile = new File(tempDir, ".yjp_ide" + server.getLocalPort());
    portFile.createNewFile();
    Thread thread = new Thread(this::serve, "IDE stand-in peer");
    thread.setDaemon(true);
    thread.start();
  }

  public int getPort() {
    return server.getLocalPort();
  }

  private void serve() {
    while (!server.isClosed()) {
      try (Socket s = server.accept();
           DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
           DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()))) {
        answer(in, out);
      } catch (IOException e) {
        if (!server.isClosed()) System.err.println("IDE peer: " + e);
      }
    }
  }

  private void answer(DataInputStream in, DataOutputStream out) throws IOException {
    if (in.readInt() != Packet.MAGIC) throw new IOException("not a profiler request");
    int code = in.readInt();
    switch (code) {
      case 30000:
        log("ping");
        Packet.writeHeader(out, 30001);
        break;
      case 34000: {
        String command = Packet.readStringNotNull(in);
        projectName = command.substring(command.indexOf(' ') + 1);
        log(command);
        Packet.writeHeader(out, 34001);
        Packet.writeStringNullable(out, "project " + projectName);
        break;
      }
      case 31002: {
        String className = Packet.readStringNotNull(in);
        String field = Packet.readStringNullable(in);
        String method = Packet.readStringNullable(in);
        String file = Packet.readStringNullable(in);
        int line = Packet.readInt(in);
        String[] args = new String[Packet.readInt(in)];
        for (int i = 0; i < args.length; i++) args[i] = Packet.readStringNotNull(in);
        boolean found = findSource(className, file) != null;
        log("open " + className + (field != null ? " field " + field : "")
            + (method != null ? " method " + method + "(" + String.join(", ", args) + ")" : "")
            + (file != null ? " file " + file : "") + " line " + line + (found ? "" : " -> not found"));
        Packet.writeHeader(out, 31001);
        Packet.writeInt(out, found ? 1 : 0);
        break;
      }
      case 33000: {
        String className = Packet.readStringNotNull(in);
        int line = Packet.readInt(in);
        boolean found = findSource(className, null) != null;
        log("open " + className + " line " + line + (found ? "" : " -> not found"));
        Packet.writeHeader(out, 33001);
        Packet.writeInt(out, found ? 1 : 0);
        break;
      }
      default:
        throw new IOException("unknown request " + code);
    }
    Packet.flush(out);
  }

  /** The source of a class: its top-level class's .java file, or the given file name in its package. */
  private File findSource(String className, String fileName) {
    int dollar = className.indexOf('$');
    String top = dollar < 0 ? className : className.substring(0, dollar);
    String path = top.replace('.', '/');
    if (fileName != null) path = path.substring(0, path.lastIndexOf('/') + 1) + fileName;
    else path += ".java";
    File source = new File(sourceRoot, path);
    return source.isFile() ? source : null;
  }

  private void log(String request) {
    requests.add(request);
    System.out.println("IDE peer [" + projectName + "]: " + request);
  }

  @Override
  public void close() throws IOException {
    server.close();
    portFile.delete();
  }

  public static void main(String[] args) throws Exception {
    if (args.length < 1) {
      System.err.println("usage: stubs.IdePeer SOURCE_ROOT [TEMP_DIR]");
      System.exit(2);
    }
    File tempDir = new File(args.length > 1 ? args[1] : System.getProperty("java.io.tmpdir"));
    IdePeer peer = new IdePeer(new File(args[0]), tempDir);
    System.out.println("IDE peer listening on port " + peer.getPort() + ", port file " + peer.portFile);
    Runtime.getRuntime().addShutdownHook(new Thread(() -> {
      try {
        peer.close();
      } catch (IOException ignored) {
      }
    }));
    Thread.currentThread().join();
  }
}
