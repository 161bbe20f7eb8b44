/*
 * Starts the IDE peer once on a temporary source tree holding com/example/Shop.java. Before each
 * test it writes an IDE integration config, and after each test it restores the config that was
 * there before. Each test calls IdeIntegration.openClassAtLine, flushes the event queue and reads
 * the files that OpenFileDescriptor recorded as opened.
 */
package com.alvero.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.util.CleanupException;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;

import java.awt.EventQueue;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.IdePeer;

/**
 * Open in IDE (the deadlock view's stack frame links): requests in the Packet format to the
 * IntelliJ IDEA stand-in running the real plugin, found through its port file.
 */
class OpenInIdeTest {
  /**
   * Static, so the one peer started in ideRunning serves every test.
   */
  @TempDir
  static Path sources;
  /**
   * Holds the config file found before the test, or null when none existed, so restore can put it
   * back or delete it.
   */
  private String savedConfig;

  @BeforeAll
  static void ideRunning() throws Exception {
    Files.createDirectories(sources.resolve("com/example"));
    Files.writeString(sources.resolve("com/example/Shop.java"), "package com.example;\nclass Shop { int stock; }\n");
    IdePeer.start(sources.toFile());
  }

  @BeforeEach
  void integrated() throws Exception {
    // what the IDE integration wizard leaves behind
    if (IdeConfig.ide2019Config.isFile()) savedConfig = Files.readString(IdeConfig.ide2019Config.toPath());
    IdeConfig.ide2019Config.getParentFile().mkdirs();
    new IdeConfig("/opt/agent32.so", "/opt/agent64.so", IdeKind.values()[0].productName, IdeKind.values()[0].pluginBuild, "/opt/profiler", false).save();
    // The record of opened files is shared, so each test starts from an empty list.
    OpenFileDescriptor.opened.clear();
  }

  @AfterEach
  void restore() throws Exception {
    if (savedConfig != null) Files.writeString(IdeConfig.ide2019Config.toPath(), savedConfig);
    else Files.deleteIfExists(IdeConfig.ide2019Config.toPath());
  }

  @Test
  void aClassAtALineOpensInTheIdesEditor() throws Exception {
    SnapshotDatabase snapshot = new SnapshotDatabase();
    IdeIntegration.openClassAtLine(snapshot, "com.example.Shop$Item", 7);
    // the plugin is found through its port file and pinged, gets the project name and the request,
    // and opens the source of the nested class's top-level class on the event thread
    EventQueue.invokeAndWait(() -> { });
    assertEquals(List.of(sources.resolve("com/example/Shop.java") + " line 7"), OpenFileDescriptor.opened);
  }

  @Test
  void aClassTheIdeCannotOpenIsReported() throws Exception {
    SnapshotDatabase snapshot = new SnapshotDatabase();
    // A class missing from the source tree makes the call throw, with the class and line in the
    // message.
    CleanupException e = assertThrows(CleanupException.class, () -> IdeIntegration.openClassAtLine(snapshot, "com.example.Missing", 12));
    assertEquals("IDE cannot open class com.example.Missing at line 12", e.getMessage());
    EventQueue.invokeAndWait(() -> { });
    assertEquals(List.of(), OpenFileDescriptor.opened);
  }
}
