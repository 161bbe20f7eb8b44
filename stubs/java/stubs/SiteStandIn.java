/*
 * Stand-in for the vendor's web site (not part of the product): the licence server, the update
 * site and the usage-statistics upload, on localhost. Start it, then point the profiler at it with
 * -Dyk.site=http://localhost:PORT (the setting SiteUrls reads).
 *
 *   java -cp target/stub-classes stubs.SiteStandIn PORT DIR
 *
 * - licence requests (/m/activate, /m/update) are always refused ("activation_error");
 *   /m/ls-alive and /m/ls-detach answer 403; /m/ping answers 200.
 * - /m/uistat stores each uploaded statistics document in DIR/uistat-N.json.
 * - any other GET serves the file of that name from DIR (e.g. the update descriptor
 *   updates_<key>.xml), or 404.
 * Every request is printed to stdout.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

public final class SiteStandIn {
  private final Path dir;
  private final AtomicInteger uploads = new AtomicInteger();

  private SiteStandIn(Path dir) {
    this.dir = dir;
  }

  public static void main(String[] args) throws IOException {
    int port = Integer.parseInt(args[0]);
    Path dir = Paths.get(args.length > 1 ? args[1] : ".");
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", new SiteStandIn(dir)::handle);
    server.start();
    System.out.println("site stand-in on http://localhost:" + server.getAddress().getPort() + "/ serving " + dir.toAbsolutePath());
  }

  private void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    byte[] body;
    try (InputStream in = ex.getRequestBody()) {
      body = in.readAllBytes();
    }
    System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " (" + body.length + " bytes)");
    switch (path) {
      case "/m/activate":
      case "/m/update":
        reply(ex, 200, "result=activation_error\npayload=This license server does not issue licenses.\n");
        return;
      case "/m/ls-alive":
      case "/m/ls-detach":
        reply(ex, 403, "refused\n");
        return;
      case "/m/ping":
        reply(ex, 200, "ok\n");
        return;
      case "/m/uistat":
        Files.write(dir.resolve("uistat-" + uploads.incrementAndGet() + ".json"), body);
        reply(ex, 200, "ok\n");
        return;
      default:
        Path file = dir.resolve(path.substring(1)).normalize();
        if (file.startsWith(dir.normalize()) && Files.isRegularFile(file)) {
          byte[] data = Files.readAllBytes(file);
          ex.sendResponseHeaders(200, data.length);
          try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
          }
        } else {
          reply(ex, 404, "not found\n");
        }
    }
  }

  private static void reply(HttpExchange ex, int code, String text) throws IOException {
    byte[] data = text.getBytes(StandardCharsets.UTF_8);
    ex.sendResponseHeaders(code, data.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(data);
    }
  }
}
