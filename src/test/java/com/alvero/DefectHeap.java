package com.alvero;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.settings.Workspace;
import com.alvero.snapshot.BitIterator;
import com.alvero.snapshot.SnapshotDatabase;
import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: a heap dump of this JVM, taken while the static fields below hold known defects
 * (five equal strings, three empty arrays of a class of their own, an outer object kept only by
 * the back reference of its inner-class instance, a map of one entry in a table of 1024 slots,
 * two maps of the same entry whose value is a line break, two objects kept only until their
 * finalizer runs, a file stream of a subclass left open until its finalizer runs), opened through
 * the program's snapshot database.
 */
public final class DefectHeap {
  public static final String DUPLICATE_TEXT = "memviews-duplicate-text";
  public static final int DUPLICATES = 5;
  public static final int EMPTY_ARRAYS = 3;
  public static final int SPARSE_MAP_CAPACITY = 1024;
  public static final int FINALIZABLE = 2;

  public static final class EmptyMarker {
  }

  public static final class Leaky {
    final long[] payload = new long[1000];

    public final class Inner {
    }
  }

  public static final class Finalizable {
    int state;

    // The runtime registers only objects whose finalize() has a body.
    @Override
    @SuppressWarnings("deprecation")
    protected void finalize() {
      state = -1;
    }
  }

  public static final class UnclosedStream extends java.io.FileInputStream {
    UnclosedStream() throws IOException {
      super("/dev/null");
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void finalize() throws IOException {
      close();
    }
  }

  static final List<Object> KEPT = new ArrayList<>();
  private static SnapshotDatabase database;

  private DefectHeap() {
  }

  public static synchronized HeapSnapshot open() throws Exception {
    if (database == null) {
      // Opening reads the snapshot's CPU part too, which uses the workspace's filters.
      if (!Workspace.isCreated()) new Workspace(false).initAll();
      for (int i = 0; i < DUPLICATES; i++) {
        KEPT.add(new String(DUPLICATE_TEXT.toCharArray()));
      }
      for (int i = 0; i < EMPTY_ARRAYS; i++) {
        KEPT.add(new EmptyMarker[0]);
      }
      KEPT.add(new Leaky().new Inner());
      java.util.HashMap<String, String> sparse = new java.util.HashMap<>(SPARSE_MAP_CAPACITY);
      sparse.put("only", "entry");
      KEPT.add(sparse);
      for (int i = 0; i < 2; i++) {
        KEPT.add(new java.util.HashMap<>(java.util.Map.of("separator", "\n")));
      }
      File file = Files.createTempDirectory("defects").resolve("defects.hprof").toFile();
      file.deleteOnExit();
      for (int i = 0; i < FINALIZABLE; i++) {
        new Finalizable();
      }
      new UnclosedStream();
      ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(file.getPath(), true);
      database = new SnapshotDatabase(file);
    }
    return database.getHeapSnapshot();
  }

  /**
   * Ids of the objects whose class name ends with the given suffix, such as "$EmptyMarker[]".
   */
  public static int[] objectsOf(HeapSnapshot heap, String classNameSuffix) {
    List<Integer> ids = new ArrayList<>();
    BitIterator it = heap.getAllObjects().iterator();
    while (it.advance()) {
      int id = it.getCurrent();
      if (heap.getClassOfObject(id).getName().endsWith(classNameSuffix)) {
        ids.add(id);
      }
    }
    return ids.stream().mapToInt(Integer::intValue).toArray();
  }
}
