package com.alvero.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.util.CleanupException;
import com.alvero.util.TempDirs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.IdePeer;

/** Open in IDE: requests in the Packet format to the IDE stand-in peer found through its port file. */
class OpenInIdeTest {
  @TempDir
  Path sources;
  private IdePeer peer;
  private String savedConfig;

  @BeforeEach
  void integrated() throws Exception {
    // what the IDE integration wizard leaves behind
    if (IdeConfig.ide2019Config.isFile()) savedConfig = Files.readString(IdeConfig.ide2019Config.toPath());
    IdeConfig.ide2019Config.getParentFile().mkdirs();
    new IdeConfig("/opt/agent32.so", "/opt/agent64.so", IdeKind.values()[0].productName, IdeKind.values()[0].pluginBuild, "/opt/profiler", false).save();
    Files.createDirectories(sources.resolve("com/example"));
    Files.writeString(sources.resolve("com/example/Shop.java"), "package com.example;\nclass Shop { int stock; }\n");
    peer = new IdePeer(sources.toFile(), TempDirs.getTempDir());
  }

  @AfterEach
  void restore() throws Exception {
    peer.close();
    if (savedConfig != null) Files.writeString(IdeConfig.ide2019Config.toPath(), savedConfig);
    else Files.deleteIfExists(IdeConfig.ide2019Config.toPath());
  }

  @Test
  void classAndFieldRequestsReachThePeer() {
    SnapshotDatabase snapshot = new SnapshotDatabase();
    IdeIntegration.openClassInIde(snapshot, "com.example.Shop[]");
    IdeIntegration.openFieldInIde(snapshot, "com.example.Shop$Item", "stock");
    List<String> requests = peer.requests;
    // each request pings the peer found through its port file, then sends the project name
    assertEquals(List.of("ping", "set_ide_project_name ", "open com.example.Shop line 0",
        "ping", "set_ide_project_name ", "open com.example.Shop$Item field stock line 0"), requests);
  }

  @Test
  void aClassTheIdeCannotOpenIsReported() {
    SnapshotDatabase snapshot = new SnapshotDatabase();
    CleanupException e = assertThrows(CleanupException.class, () -> IdeIntegration.openClassAtLine(snapshot, "com.example.Missing", 12));
    assertEquals("IDE cannot open class com.example.Missing at line 12", e.getMessage());
    assertEquals("open com.example.Missing line 12 -> not found", peer.requests.get(peer.requests.size() - 1));
  }
}
