/*
 * Before each test, creates a named repository in a temp directory. It holds one .log file with a
 * fixed modification time and one file that is not a log. The service then starts on a free
 * loopback port on a daemon thread, and it is stopped after each test. The tests connect through a
 * retrying RepositoryController over a PlainServer and check listing, repository info, file time
 * ranges, chunk counts, download and error replies.
 */
package com.alvero.youmonitor.repository2;

import com.alvero.youmonitor.repository.PlainServer;
import com.alvero.youmonitor.repository.model.FileInfo;
import com.alvero.youmonitor.repository.model.Repository;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The repository sharing server on a loopback port, asked through its own client.
 */
class StandaloneRepositoryServiceTest {
  @TempDir
  File dir;

  private StandaloneRepositoryService service;
  private int port;
  private Repository repository;

  @BeforeEach
  void startServer() throws Exception {
    File repositoryDir = new File(dir, "builds");
    repository = RepositoryStorage.getOrCreateNamedRepository(repositoryDir, "Nightly builds");
    File logs = new File(repositoryDir, "logs");
    // assertTrue makes setup fail at once if the folder cannot be created.
    assertTrue(logs.mkdirs());
    Files.write(new File(logs, "build-1.log").toPath(), "{\"event\":1}\n".getBytes(StandardCharsets.UTF_8));
    // 20_000_000 ms is 20_000 s, the time the range queries below are measured against.
    assertTrue(new File(logs, "build-1.log").setLastModified(20_000_000L));
    // A file without the .log suffix, which the listing must leave out.
    Files.write(new File(logs, "notes.txt").toPath(), new byte[]{1});

    try (ServerSocket probe = new ServerSocket(0)) {
      // The OS picks a free port, and the probe socket is released before the service binds it.
      port = probe.getLocalPort();
    }
    service = new StandaloneRepositoryService();
    service.setPort(port);
    service.setRepositories(repositoryDir);
    Thread serving = new Thread(service::start, "repository-service");
    serving.setDaemon(true);
    serving.start();
  }

  @AfterEach
  void stopServer() {
    // Each test starts its own server, so each one must also be stopped.
    service.stop();
  }

  private RepositoryController connect(String guid) throws InterruptedException {
    for (int attempt = 0; ; attempt++) {
      try {
        // Retries while the server thread is still starting: it sleeps 100 ms per failure and
        // rethrows on attempt 101.
        return new RepositoryController(new PlainServer("http://127.0.0.1:" + port), guid);
      } catch (ServiceException e) {
        if (attempt > 100) throw e;
        Thread.sleep(100);
      }
    }
  }

  @Test
  void listsRepositoriesAndServesTheirLogFiles() throws Exception {
    RepositoryController controller = connect(repository.getGuid());

    List<Repository> listed = controller.listRepositories().repositories;
    assertEquals(1, listed.size());
    assertEquals(repository.getGuid(), listed.get(0).getGuid());
    assertEquals("Nightly builds", controller.getRepositoryInfo().getDisplayName());

    // only .log files are served; times are in seconds, both ends inclusive
    ArrayList<FileInfo> files = controller.getFiles(0, 20_000).files;
    assertEquals(1, files.size());
    assertEquals("build-1.log", files.get(0).name);
    // The size is 12 bytes: the 11 characters of {"event":1} plus the newline, all ASCII.
    assertEquals(12, files.get(0).size);
    // The range starts at 20_001, one second after the file's time of 20_000, so it is empty.
    assertEquals(0, controller.getFiles(20_001, 30_000).files.size());

    // chunk boundaries are half-open: [0, 20000) holds nothing, [20000, 30000) holds the file
    assertEquals(0, controller.getChunks(new long[]{0, 20_000, 30_000}).chunks.get(0).count);
    assertEquals(1, controller.getChunks(new long[]{0, 20_000, 30_000}).chunks.get(1).count);

    String[] body = new String[1];
    // download hands the response stream to the callback. The one-slot array carries the text out,
    // because a lambda can only capture effectively final locals.
    controller.download("build-1.log", in -> body[0] = new String(in.readAllBytes(), StandardCharsets.UTF_8));
    assertEquals("{\"event\":1}\n", body[0]);
  }

  @Test
  void refusesUnknownRepositoriesFilesAndBadRanges() throws Exception {
    RepositoryController unknown = connect("no-such-guid");
    ServiceException e = assertThrows(ServiceException.class, unknown::getRepositoryInfo);
    // Connecting with an unknown guid still succeeds; it is the request that the server refuses
    // with a service error code.
    assertTrue(e.getMessage().startsWith("Service error code"), e.getMessage());

    RepositoryController controller = connect(repository.getGuid());
    // A single boundary makes no chunk, equal boundaries make an empty one, and a start after the
    // end is an inverted range; the server rejects all three.
    assertThrows(ServiceException.class, () -> controller.getChunks(new long[]{10}));
    assertThrows(ServiceException.class, () -> controller.getChunks(new long[]{10, 10}));
    assertThrows(ServiceException.class, () -> controller.getFiles(30, 20));
  }
}
