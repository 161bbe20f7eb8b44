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

/**
 * Open in IDE (the deadlock view's stack frame links): requests in the Packet format to the IDE
 * stand-in peer, found through its port file.
 */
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
  void aClassAtALineOpensInThePeer() {
    SnapshotDatabase snapshot = new SnapshotDatabase();
    IdeIntegration.openClassAtLine(snapshot, "com.example.Shop$Item", 7);
    // the peer is found through its port file and pinged, then gets the project name and the request
    assertEquals(List.of("ping", "set_ide_project_name ", "open com.example.Shop$Item line 7"), peer.requests);
  }

  @Test
  void aClassTheIdeCannotOpenIsReported() {
    SnapshotDatabase snapshot = new SnapshotDatabase();
    CleanupException e = assertThrows(CleanupException.class, () -> IdeIntegration.openClassAtLine(snapshot, "com.example.Missing", 12));
    assertEquals("IDE cannot open class com.example.Missing at line 12", e.getMessage());
    assertEquals("open com.example.Missing line 12 -> not found", peer.requests.get(peer.requests.size() - 1));
  }
}
