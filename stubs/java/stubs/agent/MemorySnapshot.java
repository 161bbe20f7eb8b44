/*
 * Part of the profiler agent stand-in (see AgentMain): the memory snapshot it captures in the
 * profiler's own format (HeapFormat.HPROF_ALVERO), made from an HPROF dump of this JVM and written
 * as the profiler's readers read it (SnapshotHeader, HprofSnapshotLoader, HprofConverter):
 * - the header and a first record 37 with the snapshot's properties and the performance part, both
 *   as PerformanceSnapshot writes them, the properties telling the object count and pointer size;
 * - the dump's strings and classes (records 1 and 2);
 * - a heap dump segment with the class dumps and the GC roots: their kinds as JVMTI names in the
 *   performance part's strings, their threads by id (the Thread's tid), as its thread rows name them;
 * - a record 37 with the interfaces of java.lang.Object, which ends the classes (the dump names no
 *   interfaces);
 * - a heap dump segment with the instances and arrays, each with its shallow size (12-byte header,
 *   16 for arrays, 4-byte references, 8-byte alignment) and no allocation data.
 * Ids are 4 bytes: an object's is its place among the dump's sorted object ids (1 to N), a
 * string's the order of its record.
 */
package stubs.agent;

import com.alvero.heap.model.JavaTypes;
import com.alvero.snapshot.SnapshotDatabase;
import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.management.ManagementFactory;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MemorySnapshot {
  /** What a pass over the dump does: collect the ids, write the classes and roots, write the objects. */
  private static final int COLLECT = 0, CLASSES = 1, OBJECTS = 2;

  private final File dump;
  private int idSize;
  private long position;
  private long[] ids = new long[1 << 16];
  private int count;
  private final Map<Long, Integer> strings = new HashMap<>();
  private final Map<Long, Layout> layouts = new HashMap<>();
  private final Map<Integer, Long> threadObjects = new HashMap<>();
  private final Map<Long, Long> threadIds = new HashMap<>();
  private final int[] rootKinds = new int[256];
  private long objectName, className, threadName, tidName, objectClass, classClass, threadClass;
  private DataOutputStream out;
  private FileOutputStream file;
  /** Where the length of each record written stands, and the length. */
  private final List<Long> lengths = new ArrayList<>();
  private boolean open;
  private final byte[] buffer = new byte[1 << 16];

  /**
   * A class's own instance fields: their types, and where the Thread's tid is among them (-1: not
   * here); and the size of its static fields' values.
   */
  private static final class Layout {
    final long superId;
    final byte[] types;
    final int tid;
    final int statics;

    Layout(long superId, byte[] types, int tid, int statics) {
      this.superId = superId;
      this.types = types;
      this.tid = tid;
      this.statics = statics;
    }
  }

  private MemorySnapshot(File dump) {
    this.dump = dump;
  }

  static void write(AgentMain agent, File target) throws IOException {
    File dump = File.createTempFile("stand-in-dump", ".hprof");
    File part = File.createTempFile("stand-in-part", ".snapshot");
    try {
      dump.delete();
      ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(dump.getPath(), true);
      MemorySnapshot snapshot = new MemorySnapshot(dump);
      snapshot.read(COLLECT);
      Arrays.sort(snapshot.ids, 0, snapshot.count);
      SnapshotDatabase db = PerformanceSnapshot.database(agent);
      for (int kind : new int[]{1, 2, 3, 4, 5, 6, 7, 8, 0xFF}) {
        snapshot.rootKinds[kind] = db.getOrAddStringId("JVMTI_HEAP_ROOT_" + rootKind(kind), true);
      }
      PerformanceSnapshot.write(agent, db, part, 1);
      snapshot.write(part, target);
    }
    finally {
      dump.delete();
      part.delete();
    }
  }

  private static String rootKind(int kind) {
    switch (kind) {
      case 1: return "JNI_GLOBAL";
      case 2: return "JNI_LOCAL";
      case 3: return "STACK_LOCAL";
      case 5: return "SYSTEM_CLASS";
      case 7: return "MONITOR";
      case 8: return "THREAD";
      default: return "OTHER";
    }
  }

  private void write(File part, File target) throws IOException {
    file = new FileOutputStream(target);
    try (DataOutputStream out = this.out = new DataOutputStream(new BufferedOutputStream(file, 1 << 16));
         DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(part)))) {
      byte[] header = new byte[31];
      in.readFully(header);
      out.write(header);
      // record 37 with its length unknown, then sub-record 1, the properties
      in.skipNBytes(10);
      Map<String, String> properties = new LinkedHashMap<>();
      for (int i = in.readInt(); i > 0; i--) properties.put(AgentMain.readString(in), AgentMain.readString(in));
      properties.put("oid_count", Integer.toString(count));
      // the id size of the records below, which a load without pass 1 takes from here
      properties.put("sizeof_pointer", "4");
      startRecord(37);
      out.writeByte(1);
      out.writeInt(properties.size());
      for (Map.Entry<String, String> e : properties.entrySet()) {
        AgentMain.writeString(out, e.getKey());
        AgentMain.writeString(out, e.getValue());
      }
      in.transferTo(out);
      endRecord();
      read(CLASSES);
      endRecord();
      startRecord(37);
      out.writeByte(8);
      out.writeInt(index(objectClass));
      out.writeInt(0);
      endRecord();
      read(OBJECTS);
      endRecord();
    }
    try (RandomAccessFile patch = new RandomAccessFile(target, "rw")) {
      for (int i = 0; i < lengths.size(); i += 2) {
        patch.seek(lengths.get(i));
        patch.writeInt((int)(long)lengths.get(i + 1));
      }
    }
  }

  private void startRecord(int tag) throws IOException {
    out.writeByte(tag);
    out.writeInt(0);
    lengths.add(written());
    out.writeInt(0);
    open = true;
  }

  /** The length of the record started last, from the bytes written since. */
  private void endRecord() throws IOException {
    long at = lengths.get(lengths.size() - 1);
    lengths.add(written() - at - 4);
    open = false;
  }

  private long written() throws IOException {
    out.flush();
    return file.getChannel().position();
  }

  private void read(int pass) throws IOException {
    position = 0;
    InputStream counting = new FilterInputStream(new BufferedInputStream(new FileInputStream(dump), 1 << 16)) {
      @Override
      public int read() throws IOException {
        int b = super.read();
        if (b >= 0) position++;
        return b;
      }

      @Override
      public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        if (n > 0) position += n;
        return n;
      }

      @Override
      public long skip(long n) throws IOException {
        long skipped = super.skip(n);
        position += skipped;
        return skipped;
      }
    };
    try (DataInputStream in = new DataInputStream(counting)) {
      while (in.readByte() != 0) {
        // the format's name, "JAVA PROFILE 1.0.2"
      }
      idSize = in.readInt();
      in.readLong();
      for (int tag; (tag = in.read()) >= 0; ) {
        in.readInt();
        long length = in.readInt() & 0xFFFFFFFFL;
        if (tag == 0x0C || tag == 0x1C) {
          if (pass != COLLECT && !open) startRecord(28);
          for (long end = position + length; position < end; ) segment(in, pass);
        }
        else if (tag == 1 && pass == COLLECT) {
          long id = id(in);
          byte[] text = new byte[(int)length - idSize];
          in.readFully(text);
          strings.put(id, strings.size() + 1);
          String name = new String(text, StandardCharsets.UTF_8);
          if (name.equals("java/lang/Object")) objectName = id;
          if (name.equals("java/lang/Class")) className = id;
          if (name.equals("java/lang/Thread")) threadName = id;
          if (name.equals("tid")) tidName = id;
        }
        else if (tag == 1 && pass == CLASSES) {
          out.writeByte(1);
          out.writeInt(0);
          out.writeInt((int)length - idSize + 4);
          out.writeInt(string(id(in)));
          copy(in, length - idSize);
        }
        else if (tag == 2 && pass != OBJECTS) {
          int serial = in.readInt();
          long id = id(in);
          in.readInt();
          long name = id(in);
          if (name == objectName) objectClass = id;
          if (name == className) classClass = id;
          if (name == threadName) threadClass = id;
          if (pass == CLASSES) {
            out.writeByte(2);
            out.writeInt(0);
            out.writeInt(16);
            out.writeInt(serial);
            out.writeInt(index(id));
            out.writeInt(0);
            out.writeInt(string(name));
          }
        }
        else {
          in.skipNBytes(length);
        }
      }
    }
  }

  /** One record of a heap dump segment. */
  private void segment(DataInputStream in, int pass) throws IOException {
    int kind = in.readUnsignedByte();
    switch (kind) {
      case 0xFF:
      case 5:
      case 7:
        root(pass, kind, id(in), 0);
        break;
      case 1:
        root(pass, kind, id(in), 0);
        id(in);
        break;
      case 2:
      case 3:
        root(pass, kind, id(in), in.readInt());
        in.readInt();
        break;
      case 4:
      case 6:
        root(pass, kind, id(in), in.readInt());
        break;
      case 8: {
        long thread = id(in);
        int serial = in.readInt();
        in.readInt();
        threadObjects.put(serial, thread);
        root(pass, kind, thread, serial);
        break;
      }
      case 0x20:
        classDump(in, pass);
        break;
      case 0x21: {
        long id = id(in);
        in.readInt();
        long classId = id(in);
        byte[] values = new byte[in.readInt()];
        in.readFully(values);
        if (pass == COLLECT) {
          add(id);
          int tid = tidOffset(classId);
          if (tid >= 0) threadIds.put(id, ByteBuffer.wrap(values).getLong(tid));
        }
        else if (pass == OBJECTS) {
          instance(id, classId, ByteBuffer.wrap(values));
        }
        break;
      }
      case 0x22: {
        long id = id(in);
        in.readInt();
        int length = in.readInt();
        long classId = id(in);
        if (pass == COLLECT) add(id);
        if (pass != OBJECTS) {
          in.skipNBytes((long)length * idSize);
          break;
        }
        out.writeByte(34);
        objectHeader(16 + 4L * length);
        out.writeInt(index(id));
        out.writeInt(0);
        out.writeInt(length);
        out.writeInt(index(classId));
        for (int i = 0; i < length; i++) out.writeInt(index(id(in)));
        break;
      }
      case 0x23: {
        long id = id(in);
        in.readInt();
        int length = in.readInt();
        int type = in.readUnsignedByte();
        long size = (long)length * JavaTypes.getSize(dump, type);
        if (pass == COLLECT) add(id);
        if (pass != OBJECTS) {
          in.skipNBytes(size);
          break;
        }
        out.writeByte(35);
        objectHeader(16 + size);
        out.writeInt(index(id));
        out.writeInt(0);
        out.writeInt(length);
        out.writeByte(type);
        copy(in, size);
        break;
      }
      default:
        throw new IOException("unexpected heap dump record " + kind);
    }
  }

  /** A GC root: the object, its kind, its thread's id and object, no frame. */
  private void root(int pass, int kind, long id, int threadSerial) throws IOException {
    if (pass != CLASSES) return;
    Long thread = threadSerial == 0 ? null : threadObjects.get(threadSerial);
    Long tid = thread == null ? null : threadIds.get(thread);
    out.writeByte(255);
    out.writeInt(index(id));
    out.writeInt(rootKinds[kind]);
    out.writeInt(tid == null ? 0 : (int)(long)tid);
    out.writeInt(tid == null ? 0 : index(thread));
    out.writeInt(0);
    out.writeInt(0);
  }

  private void classDump(DataInputStream in, int pass) throws IOException {
    boolean write = pass == CLASSES;
    long id = id(in);
    in.readInt();
    long superId = id(in);
    if (write) {
      // the class object: an instance of java.lang.Class holding the static fields
      out.writeByte(32);
      objectHeader(12 + length(classClass) + layouts.get(id).statics);
      out.writeInt(index(id));
      out.writeInt(0);
      out.writeInt(index(superId));
    }
    // the loader, signers, protection domain and two reserved ids, then the instance size
    for (int i = 0; i < 5; i++) {
      long ref = id(in);
      if (write) out.writeInt(index(ref));
    }
    int instanceSize = in.readInt();
    int constants = in.readUnsignedShort();
    if (write) {
      out.writeInt(instanceSize);
      out.writeShort(constants);
    }
    for (int i = 0; i < constants; i++) {
      int slot = in.readUnsignedShort();
      int type = in.readUnsignedByte();
      if (write) {
        out.writeShort(slot);
        out.writeByte(type);
      }
      value(in, type, write);
    }
    int statics = in.readUnsignedShort();
    int staticSize = 0;
    if (write) out.writeShort(statics);
    for (int i = 0; i < statics; i++) {
      long name = id(in);
      int type = in.readUnsignedByte();
      staticSize += type == 2 ? 4 : JavaTypes.getSize(dump, type);
      if (write) {
        out.writeInt(string(name));
        out.writeByte(type);
      }
      value(in, type, write);
    }
    int fields = in.readUnsignedShort();
    if (write) out.writeShort(fields);
    byte[] types = new byte[fields];
    int tid = -1;
    for (int i = 0, offset = 0; i < fields; i++) {
      long name = id(in);
      types[i] = in.readByte();
      if (id == threadClass && name == tidName) tid = offset;
      offset += types[i] == 2 ? idSize : JavaTypes.getSize(dump, types[i]);
      if (write) {
        out.writeInt(string(name));
        out.writeByte(types[i]);
        out.writeInt(0);
      }
    }
    if (pass == COLLECT) {
      add(id);
      layouts.put(id, new Layout(superId, types, tid, staticSize));
    }
  }

  /** An instance's field values, its own class's first, then those of its superclasses. */
  private void instance(long id, long classId, ByteBuffer values) throws IOException {
    int length = length(classId);
    out.writeByte(33);
    objectHeader(12 + length);
    out.writeInt(index(id));
    out.writeInt(0);
    out.writeInt(index(classId));
    out.writeInt(length);
    for (Layout layout = layouts.get(classId); layout != null; layout = layouts.get(layout.superId)) {
      for (byte type : layout.types) {
        if (type == 2) {
          out.writeInt(index(idSize == 8 ? values.getLong() : values.getInt() & 0xFFFFFFFFL));
        }
        else {
          for (int i = JavaTypes.getSize(dump, type); i > 0; i--) out.writeByte(values.get());
        }
      }
    }
  }

  /** The size of the field values of an instance of the class, with 4-byte references. */
  private int length(long classId) {
    int length = 0;
    for (Layout layout = layouts.get(classId); layout != null; layout = layouts.get(layout.superId)) {
      for (byte type : layout.types) length += type == 2 ? 4 : JavaTypes.getSize(dump, type);
    }
    return length;
  }

  /** Where the tid of an instance of the class is among its field values, -1 if it is no Thread. */
  private int tidOffset(long classId) {
    int offset = 0;
    for (Layout layout = layouts.get(classId); layout != null; layout = layouts.get(layout.superId)) {
      if (layout.tid >= 0) return offset + layout.tid;
      for (byte type : layout.types) offset += type == 2 ? idSize : JavaTypes.getSize(dump, type);
    }
    return -1;
  }

  /** The header of a heap record: its shallow size (aligned to 8 bytes) and generation 0. */
  private void objectHeader(long size) throws IOException {
    out.writeByte(4);
    out.writeInt((int)((size + 7) & ~7L));
    out.writeInt(0);
  }

  private void value(DataInputStream in, int type, boolean write) throws IOException {
    if (type == 2) {
      long ref = id(in);
      if (write) out.writeInt(index(ref));
    }
    else if (write) {
      copy(in, JavaTypes.getSize(dump, type));
    }
    else {
      in.skipNBytes(JavaTypes.getSize(dump, type));
    }
  }

  private void copy(DataInputStream in, long length) throws IOException {
    for (int n; length > 0; length -= n) {
      n = (int)Math.min(length, buffer.length);
      in.readFully(buffer, 0, n);
      out.write(buffer, 0, n);
    }
  }

  private long id(DataInputStream in) throws IOException {
    return idSize == 8 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
  }

  private void add(long id) {
    if (count == ids.length) ids = Arrays.copyOf(ids, count * 2);
    ids[count++] = id;
  }

  /** The object's id in the snapshot, 0 for none. */
  private int index(long id) {
    int i = id == 0 ? -1 : Arrays.binarySearch(ids, 0, count, id);
    return i < 0 ? 0 : i + 1;
  }

  private int string(long id) {
    return strings.getOrDefault(id, 0);
  }
}
