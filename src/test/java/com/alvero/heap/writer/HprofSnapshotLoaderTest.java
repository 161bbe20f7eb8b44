/*
 * Builds a chain of three Link objects held by the static field head and dumps the live heap of
 * this JVM to HPROF. The dump is opened through SnapshotDatabase once for the class. The test
 * finds the links with an XML query, reads their primitive fields by offset and follows reference
 * fields by slot. It checks shallow sizes for 4-byte and 8-byte pointers and retained sizes along
 * the chain.
 */
package com.alvero.heap.writer;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.query.filter.XmlSelector;
import com.alvero.settings.Workspace;
import com.alvero.snapshot.BitIterator;
import com.alvero.snapshot.SnapshotDatabase;
import com.sun.management.HotSpotDiagnosticMXBean;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A heap dump of this JVM, taken while a static field holds a chain of three Link objects, opened
 * through the snapshot database: counts, shallow and retained sizes, fields, a query.
 */
class HprofSnapshotLoaderTest {
  static class Base {
    int weight = 7;
    Object payload = new byte[100];
  }

  /**
   * Own fields of mixed sizes after inherited ones, as HPROF lays them out: own first.
   */
  static final class Link extends Base {
    /**
     * Wider than an int, so reading it back checks an 8-byte field.
     */
    long stamp = 0x1122334455L;
    Link next;
    int order;
  }

  /**
   * A static field is a GC root, so the chain survives into the live-only dump.
   */
  static Link head;
  static HeapSnapshot heap;

  @BeforeAll
  static void dump(@TempDir Path dir) throws Exception {
    // Built back to front, so head gets order 1 and the last link gets order 3.
    for (int i = 3; i > 0; i--) {
      Link link = new Link();
      link.next = head;
      link.order = i;
      head = link;
    }
    File file = dir.resolve("chain.hprof").toFile();
    ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(file.getPath(), true);
    // The workspace is set up only if it does not exist yet, before the snapshot is opened.
    if (!Workspace.isCreated()) new Workspace(false).initAll();
    heap = new SnapshotDatabase(file).getHeapSnapshot();
  }

  @Test
  void linksAreCountedSizedAndFollowed() throws Exception {
    // The pattern matches the nested Link of this test class.
    SnapshotObject links = select("<objects class=\".*Loader.*\\$Link\"/>");
    assertEquals(3, links.count());
    int first = 0;
    long linkSize = 0;
    for (BitIterator it = links.iterator(); it.advance(); ) {
      int id = it.getCurrent();
      ClassDescriptor link = heap.getClassOfObject(id);
      linkSize = heap.getShallowSize(id);
      assertEquals(0x1122334455L, heap.readPrimitiveField(id, link.findFieldOffset("stamp")));
      assertEquals(7, heap.readPrimitiveField(id, link.findFieldOffset("weight")));
      if (heap.readPrimitiveField(id, link.findFieldOffset("order")) == 1) {
        first = id;
      }
    }
    SnapshotObject retained = select("<retained-objects><objects class=\".*Loader.*\\$Link\"/></retained-objects>");
    // The three links and their byte[100] payloads; nothing else is held through them.
    assertEquals(6, retained.count());
    // Object header, two references, an int and a long, aligned to 8 bytes.
    assertEquals(heap.getPointerSize() == 4 ? 40 : 48, linkSize);
    long payloadSize = heap.getShallowSize(follow(first, "payload"));
    // A 100-byte array plus its header, aligned to 8 bytes.
    assertEquals(heap.getPointerSize() == 4 ? 120 : 128, payloadSize);
    // The first link is the only way to the other two, so it retains all three links and their
    // payloads.
    assertEquals(3 * (linkSize + payloadSize), heap.getRetainedSize(first));
    int last = follow(follow(first, "next"), "next");
    assertEquals(3, heap.readPrimitiveField(last, heap.getClassOfObject(last).findFieldOffset("order")));
    // The last link retains only itself and its payload.
    assertEquals(linkSize + payloadSize, heap.getRetainedSize(last));
  }

  /**
   * The object a reference field points to; reference slots follow the class slot 0.
   */
  private static int follow(int id, String field) {
    return heap.getReference(id, heap.getClassOfObject(id).findReferenceFieldIndex(field) + 1);
  }

  private static SnapshotObject select(String xml) throws Exception {
    XmlSelector selector = new XmlSelector("test", xml, true);
    selector.parse();
    return selector.evaluate(heap);
  }
}
