package com.alvero.youmonitor.repository;

import com.alvero.youmonitor.repository.model.Repository;
import com.alvero.youmonitor.repository2.RepositoryController;
import com.alvero.youmonitor.repository2.RepositoryStorage;
import com.alvero.youmonitor.repository2.ServiceException;
import com.alvero.youmonitor.repository2.StandaloneRepositoryService;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.ServerSocket;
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
    // Binding port 0 lets the OS pick a free port. The socket closes at once so the service can
    // bind that port, though another process could take it in between.
    try (ServerSocket probe = new ServerSocket(0)) {
      port = probe.getLocalPort();
    }
    // The loaded class must extend StandaloneRepositoryService, or the cast fails.
    StandaloneRepositoryService peer = (StandaloneRepositoryService) Class.forName("stubs.CiServerStandIn").getConstructor().newInstance();
    peer.setPort(port);
    peer.setRepositories(new File(dir, "ci"));
    Thread serving = new Thread(peer::start, "ci-stand-in");
    // A daemon thread cannot keep the JVM alive if the server is never stopped.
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

  /**
   * start() runs on its own thread, so the first connections can fail. Attempts 0 to 100 sleep 100
   * ms after a failure, and attempt 101 rethrows, which is about 10 seconds of waiting in all.
   */
  private static RepositoryController connect(ServerConfig server, String guid) throws InterruptedException {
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
