/*
 * Reads class-dump records from a heap snapshot file. dumpData walks a record only to store the
 * class's object id in the scan context and step past its constant pool, static fields and
 * instance field descriptors. markRefs reads the same layout again. It turns ids into indexes
 * through the pass's OidIndex, gathers constant-pool and static references, and splits static and
 * instance fields into reference and primitive tables. It stores the instance layout on the
 * class's ClassSizer, emits the record header at once and queues the rest as a task on
 * owner.finishTasks, which builds the object entry and its references in the HeapSnapshot2. Both
 * methods must consume bytes in the same order and treat owner.vanilla alike.
 */
package com.alvero.heap.writer;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.LongList;
import com.alvero.deobfuscator.FieldName;
import com.alvero.heap.model.HeapSnapshot2;
import com.alvero.heap.model.JavaTypes;
import com.alvero.util.ArrayUtil;
import com.alvero.util.Asserts;
import com.alvero.util.Log;
import com.alvero.util.StringUtils;

import java.io.IOException;

class ObjectDumpVisitor implements ObjectVisitor {
  final HprofSnapshotLoader owner;

  ObjectDumpVisitor(HprofSnapshotLoader owner) {
    this.owner = owner;
  }

  @Override
  public void dumpData(SnapshotFileReader r, ScanContext ctx) throws IOException {
    if (r == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (ctx == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    long pos;
    int count;
    // When the context reports done, the owner is switched to androidOrder before the record is
    // read; this method never clears the flag again.
    if (ctx.done) this.owner.androidOrder = true;
    ctx.header.read(r, false);
    // The class's own id is the one value of the record body that this pass keeps, in
    // ctx.oidStorage; everything read after it is discarded.
    pos = this.owner.readId(r);
    ctx.oidStorage.addOid(pos);
    // These reads only advance the reader, and their values are dropped. Their order must match
    // the record layout or every later read is misaligned: stack trace serial, superclass,
    // loader, signers, protection domain, two reserved ids and the instance size.
    this.owner.skipInt(r);
    this.owner.readId(r);
    this.owner.skipId(r);
    this.owner.skipId(r);
    this.owner.skipId(r);
    this.owner.skipId(r);
    this.owner.skipId(r);
    r.getBlockSize();
    // Constant pool: a ushort count, then for each entry a ushort and a type byte. The type byte
    // decides, through fieldSize, where the reader moves next.
    count = r.readUnsignedShort();
    {
      int i = 0;
      long objectId;
      int len;
      int kind;
      for (; i < count; i++) {
        r.readUnsignedShort();
        len = r.readUnsignedByte();
        kind = len;
        objectId = this.owner.fieldSize(kind);
        r.seek(objectId);
      }
    }
    // Static fields: a ushort count, then for each field a name id and a type byte.
    count = r.readUnsignedShort();
    {
      int i = 0;
      long objectId;
      int len;
      int kind;
      for (; i < count; i++) {
        this.owner.skipId(r);
        len = r.readUnsignedByte();
        kind = len;
        objectId = this.owner.fieldSize(kind);
        r.seek(objectId);
      }
    }
    // Instance field descriptors are a name id and a type byte, plus one extra value read through
    // getBlockSize when the owner is not vanilla; markRefs stores that same extra value as the
    // field's offset, so both branches must stay in step.
    count = r.readUnsignedShort();
    {
      int i = 0;
      for (; i < count; i++) {
        this.owner.readId(r);
        r.readUnsignedByte();
        if (!this.owner.vanilla) r.getBlockSize();
      }
    }
  }

  @Override
  public void markRefs(SnapshotFileReader r, PassState pp) throws IOException {
    if (r == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (pp == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    // markRefs must run before the owner is marked finished; after that it fails at once.
    if (this.owner.finished) Asserts.fail();
    OidIndex idx = pp.oidIndex;
    HeapRecordHeader p = pp.visited;
    HeapSnapshot2 s = pp.query;
    p.read(r, false);
    long objectId = this.owner.readId(r);
    // Ids become snapshot indexes here; the three ids read after the superclass are resolved into
    // index2, index3 and index4 in that order.
    int targetIndex = idx.indexOf(objectId);
    this.owner.skipInt(r);
    long superId = this.owner.readId(r);
    int superIndex = idx.indexOf(superId);
    int index2 = idx.indexOf(this.owner.readId(r));
    int index3 = idx.indexOf(this.owner.readId(r));
    int index4 = idx.indexOf(this.owner.readId(r));
    this.owner.readId(r);
    this.owner.readId(r);
    r.getBlockSize();
    // Constant-pool references are buffered in this set under the class's index and reach the
    // snapshot only through refs.collect inside the finish task.
    ReferenceSet refs = new ReferenceSet(targetIndex);
    int constantPoolSize = r.readUnsignedShort();
    {
      int i = 0;
      for (; i < constantPoolSize; i++) {
        r.readUnsignedShort();
        int t = r.readUnsignedByte();
        // Every entry's result from readRefOrSkip is added to refs unfiltered, unlike the static
        // fields below, whose 0 results are dropped before addRef.
        int refId = this.owner.readRefOrSkip(r, idx, t);
        refs.add(refId);
      }
    }
    int staticFieldCount = r.readUnsignedShort();
    long[] names = ArrayUtil.newLongArray(staticFieldCount);
    int[] refOffsets = ArrayUtil.newIntArray(staticFieldCount);
    int[] fieldTypes = ArrayUtil.newIntArray(staticFieldCount);
    int[] fieldOffsets = ArrayUtil.newIntArray(staticFieldCount);
    // pos is the reader's getLength value just before the static fields; each field's offset below
    // is measured from it, and the same value is later passed to setAllocTime.
    long pos = r.getLength();
    // These two counters split the static fields by type and size the arrays built after the
    // instance fields; the naming loop below applies the same type == 2 test, so it fills every
    // slot exactly once.
    int refFields = 0;
    int primFields = 0;
    {
      int i = 0;
      for (; i < staticFieldCount; i++) {
        long fieldNameId = this.owner.readId(r);
        names[i] = fieldNameId;
        int t = r.readUnsignedByte();
        fieldTypes[i] = t;
        // The offset is taken after the name id and type byte, so it points at the value; if ids
        // are 8 bytes and getLength counts bytes read, the first field's offset is 9.
        fieldOffsets[i] = (int) (r.getLength() - pos);
        int fieldValue = this.owner.readRefOrSkip(r, idx, t);
        refOffsets[i] = fieldValue;
        // type 2 is an object reference
        if (t == 2) refFields = refFields + 1;
        else primFields = primFields + 1;
      }
    }
    // Instance fields are only recorded here; in vanilla mode each offset is stored as 0 because
    // nothing extra is read for them, matching dumpData.
    int numFields = r.readUnsignedShort();
    LongList fieldNames = new LongList();
    IntArrayValue fieldTypes2 = new IntArrayValue();
    IntArrayValue fieldOffsets2 = new IntArrayValue();
    {
      int i = 0;
      for (; i < numFields; i++) {
        fieldNames.add(this.owner.readId(r));
        fieldTypes2.add(r.readUnsignedByte());
        if (this.owner.vanilla) fieldOffsets2.add(0);
        else fieldOffsets2.add(r.getBlockSize());
      }
    }
    FieldName[] newRefFields = HprofSnapshotLoader.newStackArray(refFields);
    FieldName[] newPrimFields = HprofSnapshotLoader.newStackArray(primFields);
    char[] newPrimTypes = ArrayUtil.newCharArray(primFields);
    int[] newPrimOffsets = ArrayUtil.newIntArray(primFields);
    int refCount = 0;
    int staticCount2 = 0;
    {
      int i = 0;
      for (; i < names.length; i++) {
        long fieldId = names[i];
        // A field name id with no known name is shown with the placeholder text instead.
        String name = this.owner.nameOrId(fieldId, "<unknown field name>");
        int type = fieldTypes[i];
        if (type == 2) {
          newRefFields[refCount++] = new FieldName(this.owner.target, name);
        } else {
          newPrimFields[staticCount2] = new FieldName(this.owner.target, name);
          newPrimTypes[staticCount2] = JavaTypes.getSignature(this.owner.file, type);
          newPrimOffsets[staticCount2] = fieldOffsets[i];
          staticCount2++;
        }
      }
    }
    // A class id with no ClassSizer gets a placeholder named FakeClass_ plus the formatted id,
    // stored under that id so later lookups reuse it; the warning gives the class index.
    ClassSizer found = (ClassSizer) this.owner.classesById.get(objectId);
    ClassSizer cs;
    if (found == null) {
      Log.info(
          "warning: creating fake class (2): classOid="
              + StringUtils.formatId(objectId)
              + " obj="
              + targetIndex);
      cs = new ClassSizer(this.owner, "FakeClass_" + StringUtils.formatId(objectId));
      this.owner.classesById.put(objectId, cs);
    } else {
      cs = found;
    }
    // setLayout gets this class's own instance field names, offsets, types and superclass id; the
    // finish task later reads cs.directRefs, cs.refOffsets, cs.fieldOffsets and cs.extraOffsets,
    // none of which this method fills.
    cs.setLayout(fieldNames, fieldOffsets2, fieldTypes2, superId);
    // serial and size are copied out of p now because p is pp.visited, which p.read overwrites on
    // each call, while the task runs later.
    int type2 = p.serial;
    long offs = p.size;
    // instance field layout is resolved only after all classes have been read
    Runnable finishTask =
        () -> {
          LongList names2 = cs.directRefs;
          // The arrays are sized from cs.arrayLikeCount, so it must equal the number of type-2
          // entries in cs.refOffsets, which holds each field's type code; otherwise a write index
          // runs past its array. Here refFields2 counts primitive fields and refFields3 counts
          // references.
          FieldName[] newRefFields2 = HprofSnapshotLoader.newStackArray(cs.arrayLikeCount);
          int[] newRefOffsets2 = ArrayUtil.newIntArray(cs.arrayLikeCount);
          int totalFields = names2.size();
          int primFields2 = totalFields - cs.arrayLikeCount;
          FieldName[] newPrimFields2 = HprofSnapshotLoader.newStackArray(primFields2);
          int[] newPrimOffsets2 = ArrayUtil.newIntArray(primFields2);
          char[] newPrimTypes2 = ArrayUtil.newCharArray(primFields2);
          int[] newExtraOffsets2 = ArrayUtil.newIntArray(primFields2);
          int refFields2 = 0;
          int refFields3 = 0;
          {
            int i = 0;
            for (; i < totalFields; i++) {
              long fieldNameId = names2.get(i);
              String name = this.owner.nameOrId(fieldNameId, "<unknown field name>");
              int type = cs.refOffsets.get(i);
              if (type == 2) {
                newRefFields2[refFields3] = new FieldName(this.owner.target, name);
                newRefOffsets2[refFields3] = cs.fieldOffsets.get(i);
                refFields3++;
              } else {
                newPrimFields2[refFields2] = new FieldName(this.owner.target, name);
                newPrimOffsets2[refFields2] = cs.fieldOffsets.get(i);
                newPrimTypes2[refFields2] = JavaTypes.getSignature(this.owner.file, type);
                newExtraOffsets2[refFields2] = cs.extraOffsets.get(i);
                refFields2++;
              }
            }
          }
          // In vanilla mode the header size is replaced by 0 before the shallow-size check, and
          // the second argument is true only when owner.vanilla and owner.bigIds both hold.
          s.addObject(
              this.owner.target,
              this.owner.vanilla && this.owner.bigIds,
              targetIndex,
              superIndex,
              cs.className,
              type2,
              this.owner.checkedShallowSize(this.owner.vanilla ? 0L : offs),
              this.owner.checkedShallowSize(cs.size),
              newRefFields,
              newRefFields2,
              newRefOffsets2,
              newPrimFields,
              newPrimTypes,
              newPrimOffsets,
              newPrimFields2,
              newPrimOffsets2,
              newPrimTypes2,
              newExtraOffsets2,
              ArrayUtil.EMPTY_INTS,
              this.owner.classesNamed(cs.className));
          this.owner.processScriptData(s, targetIndex, objectId);
          s.setAllocTime(targetIndex, pos);
          int refIndex = 0;
          {
            int i = 0;
            // refIndex counts every reference-typed static field, null or not, so each keeps its
            // kind number; with static references A = 0 and B set, only B is added, as kind 6.
            for (; i < refOffsets.length; i++) {
              if (fieldTypes[i] == 2) {
                int ref = refOffsets[i];
                if (ref != 0) {
                  // static reference fields are numbered from 5
                  s.addRef(targetIndex, ref, 5 + refIndex);
                }
                refIndex++;
              }
            }
          }
          refs.collect(s);
          // The three ids read after the superclass get kinds 1, 2 and 3 in read order (index2,
          // index3, index4), even though the calls run in a different order.
          s.addRef(targetIndex, index2, 1);
          s.addRef(targetIndex, index4, 3);
          s.addRef(targetIndex, index3, 2);
        };
    // The task waits in finishTasks, while p.emit runs now, before any of the task's additions to
    // the snapshot.
    this.owner.finishTasks.add(finishTask);
    p.emit(s, targetIndex);
  }

  /**
   * The marker argument is ignored; this constructor behaves like the one-argument form.
   */
  public ObjectDumpVisitor(HprofSnapshotLoader owner, EmptyMarker marker) {
    this(owner);
  }
}
