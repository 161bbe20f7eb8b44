package com.alvero.youmonitor.repository;

import com.alvero.youmonitor.repository.model.Repository;
import com.alvero.youmonitor.repository2.RepositoryController;
import com.alvero.youmonitor.repository2.RepositoryStorage;
import com.alvero.youmonitor.repository2.ServiceException;
import com.alvero.youmonitor.repository2.StandaloneRepositoryService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Jenkins and TeamCity repositories, reached through the CI-server stand-in on a loopback port
 * (stubs/java/stubs/CiServerStandIn, on the test class path through target/stub-classes).
 */
class CiServerRepositoryTest {
  @Test
  void jenkinsAndTeamCityPathsReachTheRepository(@TempDir File dir) throws Exception {
    Repository repository = RepositoryStorage.getOrCreateNamedRepository(new File(dir, "ci"), "CI builds");
    int port;
    try (ServerSocket probe = new ServerSocket(0)) {
      port = probe.getLocalPort();
    }
    StandaloneRepositoryService peer = (StandaloneRepositoryService) Class.forName("stubs.CiServerStandIn").getConstructor().newInstance();
    peer.setPort(port);
    peer.setRepositories(new File(dir, "ci"));
    // start runs on its own thread and does not return on this one; as a daemon it cannot keep the
    // JVM alive, and stop in the finally block ends it.
    Thread serving = new Thread(peer::start, "ci-stand-in");
    serving.setDaemon(true);
    serving.start();
    try {
      String base = "http://127.0.0.1:" + port + "/ci";
      for (ServerConfig server : new ServerConfig[]{new JenkinsServer(base, null), new TeamCityServer(base, null)}) {
        RepositoryController controller = connect(server, repository.getGuid());
        List<Repository> listed = controller.listRepositories().repositories;
        assertEquals(1, listed.size());
        assertEquals("CI builds", controller.getRepositoryInfo().getDisplayName());
      }
    } finally {
      peer.stop();
    }
  }

  @Test
  void credentialsGoWithARequestThatHasNoBody() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    String[] sent = new String[1];
    server.createContext("/", exchange -> {
      sent[0] = exchange.getRequestHeaders().getFirst("Authorization");
      // A length of -1 tells HttpServer to send no response body; exchange.close() then completes
      // the exchange.
      exchange.sendResponseHeaders(204, -1);
      exchange.close();
    });
    server.start();
    try {
      String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/ci";
      ServerConfig jenkins = new JenkinsServer(base, new BasicAuth("bob", "pw".getBytes(StandardCharsets.UTF_8)));
      assertEquals(204, jenkins.createRequest("/v1/ping").get().execute());
      // The header must reach the server even though the request carried no body.
      assertEquals("Basic Ym9iOnB3", sent[0]);
    } finally {
      server.stop(0);
    }
  }

  private static RepositoryController connect(ServerConfig server, String guid) throws InterruptedException {
    // Retries every 100 ms and rethrows the ServiceException after 102 failed attempts (attempt 0
    // to 101), about 10 s.
    for (int attempt = 0; ; attempt++) {
      try {
        return new RepositoryController(server, guid);
      } catch (ServiceException e) {
        if (attempt > 100) throw e;
        Thread.sleep(100);
      }
    }
  }
}
