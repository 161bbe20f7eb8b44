/*
 * Holds an opened heap snapshot and answers per-object queries, mostly through native storage
 * calls on one handle and through reads of primitive data from the storage file under the object's
 * lock. The constructor does the heavy work in a fixed order: it caches class ids, merges native
 * roots, computes strong and finalizer reachability, aggregates allocation data, computes
 * dominators and retained sizes, and then resolves String layout fields and class-loader tables.
 * Later queries such as string decoding, field reads and reachability lookups depend on those
 * results. Bit sets handed out come from a pool and go back through releaseSet.
 */
package com.alvero.heap.model;

import com.alvero.util.collections.ByteMap;
import com.alvero.util.collections.CountingMap;
import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntCounterMap;
import com.alvero.util.collections.IntMap;
import com.alvero.util.collections.IntSet;
import com.alvero.util.collections.LongObjectMap;
import com.alvero.Natives;
import com.alvero.snapshot.AllocInfo;
import com.alvero.snapshot.BitIterator;
import com.alvero.snapshot.BitSetMarker;
import com.alvero.snapshot.ConfigProperties;
import com.alvero.snapshot.MarkerPool;
import com.alvero.snapshot.ObjectSet;
import com.alvero.snapshot.ProfileThread;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.writer.VmObjectReader;
import com.alvero.heap.writer.HeapIndex;
import com.alvero.heap.writer.ReferenceFilter;
import com.alvero.setup.AgentLocator;
import com.alvero.ui.ProgressDialog;
import com.alvero.ui.ProgressTracker;
import com.alvero.n.r.retention.ClassRoots;
import com.alvero.n.r.retention.FieldRoots;
import com.alvero.n.r.retention.MethodRoots;
import com.alvero.n.r.retention.RetainedQueue;
import com.alvero.n.r.retention.RootSets;
import com.alvero.n.r.retention.StaticRoots;
import com.alvero.util.ArrayUtil;
import com.alvero.util.Asserts;
import com.alvero.util.Result;
import com.alvero.util.CleanupException;
import com.alvero.util.CountedSource;
import com.alvero.util.FileUtils2;
import com.alvero.util.IndexedList;
import com.alvero.util.IntArray;
import com.alvero.util.PortHolder;
import com.alvero.util.IntSetMultiMap;
import com.alvero.util.Log;
import com.alvero.util.ObjectArray;
import com.alvero.util.Assertions;
import com.alvero.util.StringUtils;
import com.alvero.util.TempDirs;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class HeapSnapshot {
  /**
   * Id 0 never names an object; object ids run from MIN_ID up to objectCount - 1, which is the
   * range every full scan in this class walks.
   */
  public static final int NULL_ID = 0;
  public static final int MIN_ID = NULL_ID + 1;

  public static final int LEVEL_ONE = MIN_ID;
  public static final int LEVEL_TWO = MIN_ID + 1;
  public static final int LEVEL_THREE = MIN_ID + 2;
  public static final int LEVEL_FOUR = MIN_ID + 3;
  public static final int LEVEL_FIVE = MIN_ID + 4;
  public static final String CLASS_VALUE_MAP = "classValueMap";
  public static final int NONE = 0;

  /**
   * Not final: when true, the constructor reroutes native GC roots of remapped threads, and
   * getRawFlags can strip the native flags.
   */
  public static boolean SPECIAL_ROOTS_ENABLED = true;
  /**
   * Read once from configuration with a default of false; formatObjectId shows native object ids
   * only when this is on and the snapshot is a plain HPROF file.
   */
  public static final boolean OBJECT_IDS_ENABLED = ConfigProperties.getBoolean("yk.hprof.oids", false);
  /**
   * Defaults to true; when false the constructor skips the native dominator pass and sets every
   * retained size to the shallow size.
   */
  public static final boolean DOMINATORS_ENABLED = ConfigProperties.getBoolean("yk.dominators", true);

  /**
   * Returned by readCharsRange in place of the text when any read from the storage file throws.
   */
  private static final char[] ERROR_CHARS = "<Error reading from snapshot>".toCharArray();

  private final String snapshotInfo;

  /**
   * The single open storage file; every seek-and-read sequence on it runs inside synchronized
   * (this) because the file position is shared.
   */
  final FileCloser fileAccess;
  /**
   * Byte order for primitive reads from the storage file, also used for UTF-16 text when String
   * has no coder field.
   */
  private final boolean littleEndianRead;
  /**
   * Ids of every class named char[]; assigned late in the constructor and used by
   * getStringDataPosition to treat such arrays as text.
   */
  private final IntArrayValue charArrayClasses;
  public final IntCounterMap pendingRoots;
  public final IntCounterMap secondaryIds;

  public final IntMap<int[]> referrers;
  private final IntMap<int[]> sourceRefs;
  private final Object sharedLock;
  /**
   * Scratch buffer for readCharsRange, used only while holding the object's lock.
   */
  private final byte[] readBuffer;
  private final int objectCount;
  private final ObjectArray<ClassDescriptor> classTable;
  /**
   * Object ids kept from the ClassLoader set built in the constructor; isClassLoader and
   * buildInstanceTable read it.
   */
  private final IntSet weakReferentSet;
  public final IntMap<String> joinedClassNames;
  private final IntMap<FileKey> methodTable;
  private final BitSetMarker arrayFlags;

  private ReferenceFilter rootTypeMap;
  /**
   * The next four sets memoise String field reads per object id; each pair exists only when String
   * has the matching field, otherwise both are null.
   */
  private final SnapshotObject offsetZeroSet;
  private final SnapshotObject offsetCheckedSet;
  private final SnapshotObject compactSet;
  private final SnapshotObject compactCheckedSet;
  /**
   * Thread names keyed by object id, null names included, filled by getThreadName.
   */
  private final IntMap<String> classNameCache;
  private final SizeCalculator retainedSetComputer;
  /**
   * Its words are passed to the native dominator pass; getRootType reports an object whose bit is
   * clear here as UNREACHABLE.
   */
  private final SnapshotObject unreachableSet;

  /**
   * Per-thread Span of tid, status and daemon flag, built on the first getThreadInfo call for that
   * object.
   */
  private final IntMap<Span> threadInfoCache;
  private final long snapshotHandle;
  private final int countFieldId;
  public final IdMap<CacheableKey> frameTable;
  private RootReference[] gcRoots;
  /**
   * Keyed by ObjectSet.pack(oldId, rootObjId); holds the sorted, comma-joined descriptions of
   * native roots merged in the constructor.
   */
  private final LongObjectMap<String> multiClassNames;
  private final boolean allocationTracked;
  private final SnapshotDatabase snapshotOwner;

  /**
   * Field indices looked up on java.lang.String in the constructor; a negative value means this
   * snapshot's String class lacks that field.
   */
  private final int offsetFieldId;
  private final int valueFieldId;
  private final int coderFieldId;
  private final IntMap<ClassLoaderNode> classObjects;
  private final SnapshotObject allObjects;
  private final LazyLoaderId objectClass;
  private final LazyLoaderId objectArrayClass;

  private final HashMap<AppDomainKey, FileKey[]> classMethods;
  /**
   * Two-way cache: the forward side maps an object id to its class id, and the reverse side maps a
   * class id to that class's reference 1.
   */
  private final IntBiMap idMap;
  private final long snapshotTimestamp;
  /**
   * -1 until getMaxGeneration has computed and stored the value.
   */
  private int maxGenerationCache;
  private final LazyLoaderId stringClass;
  /**
   * The six arrays below are indexed by frame row and are null when allocation tracking is off.
   */
  private final long[] instanceCounts;
  private final long[] totalSizes;
  private final long[] allocCounts;
  private final long[] allocBytes;
  private final long[] liveCounts;
  private final long[] liveBytes;
  /**
   * Objects reached from the sorted roots through kept references; computeRootsByKind may remove
   * entries from it.
   */
  private final SnapshotObject strongRoots;
  private final SnapshotObject finalizerReachable;
  public final IdMap<SizedKey> threadTable;
  private final FieldTable shallowSizeTable;
  private final FieldTable retainedSizeTable;
  public final IdMap<ClassLoaderNode> typeTable;

  public final NumberCache referenceIndex = new NumberCache();

  /**
   * Class object ids given to the constructor; findClassId searches only these.
   */
  private final int[] rootIds;
  /**
   * Ascending ids of GC roots that stay roots after remapping; they seed reachability, dominators
   * and depth-to-root.
   */
  private final int[] sortedRootIds;
  /**
   * Cache for findClassId: a positive value is the found id, and -1 records a name that was looked
   * up and not found.
   */
  private final CountingMap<String> classIdByName;
  /**
   * Per-object OR of the GcRootType bits of every root record that points at it, stored as a byte
   * and read back masked to 0..255.
   */
  private final ByteMap nodeFlags;

  /**
   * Null until isUtf16LowEndian has decided; afterwards it holds that method's result.
   */
  private Boolean utf16BigEndian;
  private final LongObjectMap<AppDomainKey> methodClassIndex;
  /**
   * 8 KiB buffer for countZeroElements; 8192 is a multiple of every primitive size, so no element
   * straddles two chunks.
   */
  private final byte[] scratchBuffer = new byte[8 * 1024];
  private final RootSets specialObjects;

  private ExcludedReferences instanceIndex;
  private PackageTree allWrappers;
  private PackageTree wrapperSetByLoader;
  /**
   * Maps a remapped object id back to its thread id; the constructor fills it by inverting its
   * remapTable argument.
   */
  public final IntCounterMap remapTable;
  private final ClassName[] wrappers;
  private OopsSize identifierSize;
  /**
   * Pool that newObjectSet, copySet and getRootsSet draw sets from and that releaseSet returns
   * them to.
   */
  private final MarkerPool<SnapshotObject> reachabilityCache;
  private RetainedSizeCalculator statistics;
  private ReferenceCounter referenceCounter;
  private final WebAppClassifier applicationInfo;

  /**
   * A stored generation of 0 is read as the newest generation, so objects without one count as
   * belonging to getMaxGeneration().
   */
  public int getGenerationOrMax(int j) {
    int reg = readGeneration(j);
    if (reg == 0) {
      return getMaxGeneration();
    }
    return reg;
  }

  /**
   * Returns the highest index above 0 whose generation entry is non-null and caches it; an empty
   * list gives 0. Example: entries [x, y, null] give 1. Index 0 is never chosen, so a non-empty
   * list that is null at every index from 1 upward throws.
   */
  public int getMaxGeneration() {
    if (maxGenerationCache != -1) {
      return maxGenerationCache;
    }
    IndexedList generations = getSnapshotInfo().generations;
    if (generations.isEmpty()) {
      maxGenerationCache = 0;
      return 0;
    }
    for (int ii = generations.size() - 1; ii >= MIN_ID; ii--) {
      if (generations.get(ii) != null) {
        maxGenerationCache = ii;
        return ii;
      }
    }
    throw new RuntimeException();
  }

  private int readGeneration(int j) {
    return Natives.getGenerationImpl(snapshotHandle, j);
  }

  public long getRetainedSize(int id) {
    return retainedSizeTable.get(id);
  }

  public long getShallowSize(int id) {
    return shallowSizeTable.get(id);
  }

  // class id of the object; reference 0 holds the class, arrays and objects without one fall back to Object[] / Object
  public int getDominator(int id) {
    // A positive forward-cache hit is returned directly, so each object's class is resolved at
    // most once unless setReference changes it.
    int cached = idMap.get(id);
    if (cached > 0) {
      return cached;
    }
    int classId = getReference(id, 0);
    if (classId == 0) {
      if (isArrayObject(id)) {
        classId = objectArrayClass.getId();
        if (classId == 0) {
          Asserts.fail();
        }
      }
      else {
        classId = objectClass.getId();
        if (classId == 0) {
          Asserts.fail();
        }
      }
    }
    idMap.put(id, classId);
    return classId;
  }

  /**
   * Returns reference 1 of the object's effective class, so a class object and each of its
   * instances give the same answer; the value is stored in the reverse cache under the class id.
   */
  public int getRootDominator(int id) {
    int cached = idMap.getReverse(id);
    if (cached >= 0) {
      return cached;
    }
    int classId = getEffectiveClassId(id);
    if (classId == 0) {
      Asserts.fail();
    }
    int loaderId = getReference(classId, 1);
    idMap.putReverse(classId, loaderId);
    return loaderId;
  }

  @NotNull
  public FileKey getFileKey(int id) {
    // Looks up by effective class id, so a class and its instances share one key; classes without
    // an entry give FileKey.UNKNOWN rather than null.
    int classId = getEffectiveClassId(id);
    if (classId == 0) {
      Asserts.fail();
    }
    return Assertions.orDefault(methodTable.get(classId), FileKey.UNKNOWN);
  }

  /**
   * Class objects map to themselves, and every other object maps to its class through
   * getDominator.
   */
  public int getEffectiveClassId(int id) {
    return isClassObject(id) ? id : getDominator(id);
  }

  @NotNull
  public FileKey[] getFileKeys(AppDomainKey key) {
    return Assertions.orDefault(classMethods.get(key), FileKey.EMPTY);
  }

  @NotNull
  public AppDomainKey getAppDomainKey(FileKey key) {
    return Assertions.orDefault(methodClassIndex.get(key.getId()), AppDomainKey.UNKNOWN);
  }

  public int getRefCount(int id) {
    return Natives.getRefCountImpl(snapshotHandle, id);
  }

  /**
   * Ids at or above objectCount are silently ignored. Writing index 0 changes the object's class,
   * so the forward cache is updated too; without that, getDominator would keep returning the old
   * class.
   */
  public void setReference(int id, int target, int index) {
    if (id >= objectCount) {
      return;
    }
    if (id == 0) {
      Asserts.fail();
    }
    if (index < 0) {
      Asserts.fail();
    }
    Natives.setRefImpl(snapshotHandle, id, target, index);
    if (index == 0) {
      idMap.put(id, target);
    }
  }

  public int getReference(int id, int index) {
    return Natives.getRefImpl(snapshotHandle, id, index);
  }

  /**
   * True only for direct instances of java.lang.String, because the class id is compared exactly.
   */
  public boolean isString(int id) {
    return getDominator(id) == stringClass.getId();
  }

  /**
   * A zero data position means no text can be read, as with a null value array or an object that
   * is neither a String nor a char[] instance.
   */
  public boolean hasStringData(int id) {
    return getStringDataPosition(id, null, null) != 0;
  }

  /**
   * Returns -1 when there is no text; otherwise it returns the character count that
   * getStringDataPosition reports.
   */
  public int getStringLength(int id) {
    PortHolder length = new PortHolder();
    if (getStringDataPosition(id, length, null) == 0) {
      return -1;
    }
    return length.get();
  }

  /**
   * Non-full reads stop at 1024 characters and add an ellipsis when the text is longer.
   */
  public char[] readChars(int id, boolean full) {
    return readCharsRange(id, 0, full ? Integer.MAX_VALUE : 1024, true);
  }

  /**
   * Reads up to maxLength characters starting at character offset. Example: a 2000-char string
   * with maxLength 1024 and addEllipsis gives count 1024 and a 1027-char result ending in three
   * dots. An offset at or past the end gives an empty array, no text gives null, and any read
   * error gives ERROR_CHARS.
   */
  public char[] readCharsRange(int id, long offset, int maxLength, boolean addEllipsis) {
    if (offset < 0) {
      Asserts.fail();
    }
    PortHolder length = new PortHolder();
    Result singleByte = new Result();
    long position = getStringDataPosition(id, length, singleByte);
    if (position == 0) {
      return null;
    }
    // count is in characters, not bytes; for two-byte data the seek below doubles the offset.
    int count = Assertions.min(length.get() - offset, maxLength);
    if (count <= 0) {
      return ArrayUtil.EMPTY_CHARS;
    }
    try {
      char[] chars;
      // The file position and readBuffer are shared, so the seek and the reads must not interleave
      // with other readers.
      synchronized (this) {
        RandomAccessFile file = fileAccess.file;
        boolean truncated = addEllipsis && offset + count < length.get();
        chars = new char[truncated ? count + 3 : count];
        byte[] buffer = readBuffer;
        // Single-byte data maps each byte 0..255 straight to the char of the same value.
        if (singleByte.get()) {
          file.seek(position + offset);
          int chunk;
          for (int done = 0; done < count; done += chunk) {
            chunk = Math.min(buffer.length, count - done);
            file.readFully(buffer, 0, chunk);
            for (int k = 0; k < chunk; k++) {
              chars[done + k] = (char)(0xff & buffer[k]);
            }
          }
        }
        else {
          file.seek(position + offset * 2);
          int chunk;
          for (int done = 0; done < count; done += chunk) {
            // Each two-byte char takes two buffer bytes, so a chunk holds at most half the
            // buffer's length in chars.
            chunk = Math.min(buffer.length / 2, count - done);
            file.readFully(buffer, 0, chunk * 2);
            boolean lowEndian;
            // The byte order is chosen per chunk: from StringUTF16 when String has a coder field,
            // otherwise from the storage byte order.
            if (hasCoderField()) {
              lowEndian = isUtf16LowEndian();
            }
            else {
              lowEndian = littleEndianRead;
            }
            // Example: bytes 0x41 0x00 give 'A' when the first byte of each pair is the low byte,
            // and 0x4100 otherwise.
            if (lowEndian) {
              for (int k = 0; k < chunk; k++) {
                chars[done + k] = (char)(0xff & buffer[k * 2] | buffer[k * 2 + 1] << 8);
              }
            }
            else {
              for (int k = 0; k < chunk; k++) {
                chars[done + k] = (char)(0xff & buffer[k * 2 + 1] | buffer[k * 2] << 8);
              }
            }
          }
        }
        if (truncated) {
          chars[chars.length - 1] = '.';
          chars[chars.length - 2] = '.';
          chars[chars.length - 3] = '.';
        }
      }
      return chars;
    }
    catch (Throwable e) {
      return ERROR_CHARS;
    }
  }

  // byte order of UTF-16 string data, detected from java.lang.StringUTF16 shift constants
  private boolean isUtf16LowEndian() {
    // A true result makes readCharsRange take the first byte of each pair as the low byte.
    // LO_BYTE_SHIFT 8 with HI_BYTE_SHIFT 0 gives true, HI 8 with LO 0 gives false, and any other
    // outcome is logged and treated as true. The result is cached, so the class lookup runs once.
    if (utf16BigEndian != null) {
      return utf16BigEndian;
    }
    String className = "java.lang.StringUTF16";
    int classId = findClassId(className);
    if (classId > 0) {
      ClassDescriptor descriptor = getClass(classId);
      if (descriptor == null) {
        Asserts.fail();
      }
      int hiField = descriptor.findStaticFieldIndex("HI_BYTE_SHIFT");
      int loField = descriptor.findStaticFieldIndex("LO_BYTE_SHIFT");
      if (hiField >= 0 && loField >= 0) {
        long hiShift = readPrimitiveField(classId, hiField);
        long loShift = readPrimitiveField(classId, loField);
        if (hiShift == 8 && loShift == 0) {
          Log.info("compact strings: big endian was detected");
          return utf16BigEndian = false;
        }
        if (hiShift == 0 && loShift == 8) {
          Log.info("compact strings: low endian was detected");
          return utf16BigEndian = true;
        }
        Log.info("compact strings: warning: unexpected values " + hiShift + " " + loShift);
      }
      else {
        Log.info("compact strings: warning: field(s) not found: " + hiField + " " + loField);
      }
    }
    else {
      Log.info("compact strings: warning: " + className + " not found");
    }
    Log.info("compact strings: warning: fall back to low endian");
    return utf16BigEndian = true;
  }

  public boolean hasOffsetField() {
    return offsetFieldId >= 0;
  }

  public boolean hasCoderField() {
    return coderFieldId >= 0;
  }

  /**
   * The first call for an object reads the offset field and records whether it is zero. Later
   * calls answer 0 from that record without touching the file and reread only non-zero offsets.
   * Without an offset field the offset is always 0.
   */
  private long getStringOffset(int id) {
    if (!hasOffsetField()) {
      return 0;
    }
    if (!offsetCheckedSet.get(id)) {
      offsetCheckedSet.set(id);
      long offset = readPrimitiveField(id, offsetFieldId);
      if (offset == 0) {
        offsetZeroSet.set(id);
      }
      return offset;
    }
    return offsetZeroSet.get(id) ? 0 : readPrimitiveField(id, offsetFieldId);
  }

  /**
   * A coder value of 0 marks single-byte Latin-1 text; the value is read once per object and
   * afterwards served from the two bit sets.
   */
  private boolean isCompactString(int id) {
    if (!compactCheckedSet.get(id)) {
      boolean compact = readPrimitiveField(id, coderFieldId) == 0;
      if (compact) {
        compactSet.set(id);
      }
      compactCheckedSet.set(id);
      return compact;
    }
    return compactSet.get(id);
  }

  public long getStringDataPosition(int id) {
    return getStringDataPosition(id, null, null);
  }

  /**
   * Returns the file position of the first text byte, or 0 when there is none, and can also report
   * the char count and whether chars are single bytes. A String resolves through its value array
   * at reference 1 + valueFieldId, since reference 0 holds the class; a char[] instance is its own
   * data. Example: a two-byte String with offset 5 gives the array position plus 10.
   */
  private long getStringDataPosition(int id, PortHolder length, Result singleByte) {
    int classId = getDominator(id);
    if (classId == stringClass.getId()) {
      if (valueFieldId < 0) {
        return 0;
      }
      int valueId = getReference(id, 1 + valueFieldId);
      if (valueId == 0) {
        return 0;
      }
      long position = getPrimitiveDataPosition(valueId);
      if (position == 0) {
        return 0;
      }
      if (position <= 0) {
        Asserts.fail();
      }
      boolean hasCoder = hasCoderField();
      boolean compact;
      if (hasCoder) {
        compact = isCompactString(id);
      }
      else {
        compact = isByteArray(valueId);
      }
      // The count field wins when present; otherwise a two-byte coder string has half as many
      // chars as its byte array has bytes, so 12 bytes give 6 chars.
      if (length != null) {
        if (countFieldId >= 0) {
          length.set((int)readPrimitiveField(id, countFieldId));
        }
        else {
          int arrayLength = getArrayLength(valueId, 0);
          length.set(hasCoder && !compact ? arrayLength / 2 : arrayLength);
        }
      }
      // The offset counts characters, so two-byte text moves by twice as many bytes.
      long offset = getStringOffset(id);
      if (compact) {
        if (singleByte != null) {
          singleByte.set(true);
        }
        return position + offset;
      }
      return position + offset * 2;
    }
    if (isCharArrayClass(classId)) {
      long position = getPrimitiveDataPosition(id);
      if (position == 0) {
        return 0;
      }
      if (position <= 0) {
        Asserts.fail();
      }
      if (length != null) {
        length.set(getArrayLength(id, 0));
      }
      return position;
    }
    return 0;
  }

  /**
   * Never reads the text: the count field decides when present, and otherwise the value array
   * length decides. A null value array gives false, not true.
   */
  public boolean isEmptyString(int id) {
    if (getDominator(id) != stringClass.getId()) {
      return false;
    }
    if (valueFieldId < 0) {
      return false;
    }
    if (countFieldId >= 0) {
      return (int)readPrimitiveField(id, countFieldId) == 0;
    }
    int valueId = getReference(id, 1 + valueFieldId);
    if (valueId == 0) {
      return false;
    }
    return getArrayLength(valueId, 0) == 0;
  }

  /**
   * Reads one field, a static field for class objects and an instance field otherwise, and widens
   * it to long. A zero data position or any read error yields 0, and a negative position means the
   * object's only field is held inline.
   */
  public long readPrimitiveField(int id, int fieldIndex) {
    long position = getPrimitiveDataPosition(id);
    if (position == 0) {
      return 0;
    }
    if (position < 0) {
      // value stored inline as the negated position
      long value = -position;
      if (isClassObject(id)) {
        Asserts.fail();
      }
      if (fieldIndex != 0) {
        Asserts.fail();
      }
      // The inline value is trimmed and sign-extended by the type of field 0. Example: type B with
      // stored 0x1FF gives (byte) 0xFF, which is -1, and type Z gives 1 for any non-zero low byte.
      // F shares the int path, so float bits come back as an int.
      switch (getClassOfObject(id).getFieldType(0)) {
        case 'B':
          return (byte)(value & 0xff);
        case 'F':
        case 'I':
          return (int)(value & 0xffffffffL);
        case 'S':
          return (short)(value & 0xffff);
        case 'Z':
          return (value & 0xff) != 0 ? 1 : 0;
        default:
          return value;
      }
    }
    int fieldOffset;
    char fieldType;
    if (isClassObject(id)) {
      ClassDescriptor descriptor = getClass(id);
      fieldOffset = descriptor.getStaticFieldOffset(fieldIndex);
      fieldType = descriptor.getStaticFieldType(fieldIndex);
    }
    else {
      ClassDescriptor descriptor = getClassOfObject(id);
      fieldOffset = descriptor.getFieldOffset(fieldIndex);
      fieldType = descriptor.getFieldType(fieldIndex);
    }
    try {
      long value;
      synchronized (this) {
        RandomAccessFile file = fileAccess.file;
        file.seek(position + fieldOffset);
        value = PrimitiveTypes.read(fieldType, file, littleEndianRead);
      }
      return value;
    }
    catch (Throwable e) {
      return 0;
    }
  }

  public boolean hasPrimaryData(int id) {
    return getPrimitiveDataPosition(id) != 0;
  }

  /**
   * The array and field readers treat 0 as no stored data, which array readers report as all
   * zeros. A positive value is a byte position in the storage file, and a negative value carries
   * the data inline as its negation.
   */
  public long getPrimitiveDataPosition(int id) {
    return Natives.getPrimitiveDataPositionImpl(snapshotHandle, id);
  }

  /**
   * Calls the processor with each element value and its index in [from, to). When the array has no
   * stored data, every element is reported as 0. A read error stops the loop quietly, so the
   * processor may have seen only a prefix.
   */
  public void forEachValue(int id, ArrayValueProcessor processor, long from, long to) {
    if (!isPrimitiveArray(id)) {
      Asserts.fail();
    }
    if (from < 0) {
      Asserts.fail();
    }
    if (from > to) {
      Asserts.fail();
    }
    if (to > getArrayLengthTotal(id)) {
      Asserts.fail();
    }
    long position = getPrimitiveDataPosition(id);
    if (position == 0) {
      for (long index = from; index < to; index++) {
        processor.processValue(0, index);
      }
      return;
    }
    if (position <= 0) {
      Asserts.fail();
    }
    char elementType = getClassOfObject(id).getElementType();
    try {
      synchronized (this) {
        RandomAccessFile file = fileAccess.file;
        // Elements are contiguous, so the first wanted element sits from times the element size
        // past the start; for example, from 3 in an int array skips 12 bytes.
        file.seek(position + from * PrimitiveTypes.sizeOf(elementType));
        for (long index = from; index < to; index++) {
          processor.processValue(PrimitiveTypes.read(elementType, file, littleEndianRead), index);
        }
      }
    }
    catch (Exception ignored) {
    }
  }

  /**
   * Copies the array's bytes to the stream in 4 KiB blocks, or writes one zero per element when
   * there is no stored data; an early end of file raises IOException.
   */
  public void writeByteArray(int id, OutputStream stream) throws IOException {
    if (!isByteArray(id)) {
      Asserts.fail();
    }
    long length = getArrayLength(id, 0);
    long position = getPrimitiveDataPosition(id);
    if (position == 0) {
      for (long done = 0; done < length; done++) {
        stream.write(0);
      }
      return;
    }
    if (position <= 0) {
      Asserts.fail();
    }
    synchronized (this) {
      byte[] buffer = new byte[4096];
      RandomAccessFile file = fileAccess.file;
      file.seek(position);
      int read;
      for (long done = 0; done < length; done += read) {
        read = file.read(buffer, 0, Assertions.min(buffer.length, length - done));
        if (read < 0) {
          throw new IOException("unexpected end of file");
        }
        stream.write(buffer, 0, read);
      }
    }
  }

  /**
   * Returns the object's raw data bytes, or null for reference arrays and objects without data.
   * With compact set, a uniform primitive array returns only its first element. Inline objects are
   * rebuilt from the negated position. A read error leaves the bytes not yet read as zeros.
   */
  public byte[] readBytes(int id, boolean compact) {
    long position = getPrimitiveDataPosition(id);
    if (position == 0) {
      return null;
    }
    ClassDescriptor descriptor = getClassOfObject(id);
    int size;
    if (descriptor.isPrimitiveArray()) {
      if (position <= 0) {
        Asserts.fail();
      }
      long length = getArrayLengthTotal(id);
      if (length > 0 && compact && isUniformArray(id)) {
        length = 1;
      }
      // Example: 100 ints give 400 bytes, or 4 bytes when compacted.
      size = (int)(length * PrimitiveTypes.sizeOf(descriptor.getElementType()));
    }
    else {
      if (isArrayObject(id)) {
        return null;
      }
      if (position < 0) {
        return ObjectSet.toBytes(-position);
      }
      size = descriptor.instanceSize;
    }
    byte[] bytes = new byte[size];
    try {
      synchronized (this) {
        RandomAccessFile file = fileAccess.file;
        file.seek(position);
        file.readFully(bytes);
      }
    }
    catch (Throwable ignored) {
    }
    // Only the gaps before each field are cleared, and bytes after the last field stay as read.
    // Example: a one-byte field at 0 followed by an int at 4 zeroes bytes 1 to 3.
    if (!descriptor.isPrimitiveArray() && descriptor.getPaddingSize() != 0) {
      // clear the gaps between fields
      int fieldCount = descriptor.getPrimitiveFieldCount();
      int end = 0;
      for (int field = 0; field < fieldCount; field++) {
        int fieldSize = PrimitiveTypes.sizeOf(descriptor.getFieldType(field));
        int fieldOffset = descriptor.getFieldOffset(field);
        for (int b = end; b < fieldOffset; b++) {
          bytes[b] = 0;
        }
        end = fieldOffset + fieldSize;
      }
      return bytes;
    }
    return bytes;
  }

  /**
   * No stored data counts every element as zero, and a uniform array counts as none without
   * reading its value. Otherwise each element whose bytes are all zero is counted, and a read
   * error gives 0.
   */
  public long countZeroElements(int id) {
    if (!isPrimitiveArray(id)) {
      Asserts.fail();
    }
    long position = getPrimitiveDataPosition(id);
    if (position == 0) {
      return getArrayLengthTotal(id);
    }
    if (isUniformArray(id)) {
      return 0;
    }
    if (position <= 0) {
      Asserts.fail();
    }
    char elementType = getClassOfObject(id).getElementType();
    try {
      long zeroCount;
      synchronized (this) {
        RandomAccessFile file = fileAccess.file;
        file.seek(position);
        int elementSize = PrimitiveTypes.sizeOf(elementType);
        long remaining = getArrayLengthTotal(id) * elementSize;
        long zeros = 0;
        int chunk;
        for (; remaining > 0; remaining -= chunk) {
          byte[] buffer = this.scratchBuffer;
          chunk = Assertions.min(remaining, buffer.length);
          file.readFully(buffer, 0, chunk);
          int elements = chunk / elementSize;
          for (int element = 0; element < elements; element++) {
            boolean zero = true;
            for (int b = 0; b < elementSize; b++) {
              if (buffer[element * elementSize + b] != 0) {
                zero = false;
                break;
              }
            }
            if (zero) {
              zeros++;
            }
          }
        }
        zeroCount = zeros;
      }
      return zeroCount;
    }
    catch (Throwable e) {
      return 0;
    }
  }

  /**
   * A set flag makes readBytes in compact mode return only one element and makes countZeroElements
   * report no zeros.
   */
  public boolean isUniformArray(int id) {
    return arrayFlags.get(id);
  }

  /**
   * Ids without a descriptor get java.lang.Object's descriptor rather than null, so code that must
   * know whether an id is a class uses isClassObject instead.
   */
  public ClassDescriptor getClass(int id) {
    ClassDescriptor descriptor = classTable.get(id);
    if (descriptor == null) {
      return classTable.get(objectClass.getId());
    }
    return descriptor;
  }

  /**
   * @param id class id
   * @return the id of its superclass, 0 for a class without one
   */
  public int getInstanceSize(int id) {
    return getClass(id).getSuperIndex();
  }

  /**
   * Returns 0 when even the Object fallback descriptor is missing.
   */
  public int getClassFlags(int id) {
    ClassDescriptor descriptor = getClass(id);
    return descriptor != null ? descriptor.getFlags() : 0;
  }

  public ClassDescriptor getClassOfObject(int id) {
    return getClass(getDominator(id));
  }

  public ClassDescriptor getEffectiveClass(int id) {
    return getClass(getEffectiveClassId(id));
  }

  /**
   * Returns -1 when the object has no recorded allocation frame. A hidden method's frame is
   * replaced by its parent, one level only, so hidden frames do not appear as allocation sites.
   */
  public int getAllocatorFrame(int id) {
    int frame = Natives.getAllocatorFrameImpl(snapshotHandle, id);
    if (frame == 0) {
      return -1;
    }
    SnapshotDatabase db = getSnapshotInfo();
    if (db.getMethodOrNull(frame).isHidden) {
      frame = db.getFrameParent(frame);
      if (frame < 0) {
        Asserts.fail();
      }
    }
    return frame;
  }

  /**
   * Same lookup without skipping hidden frames; the constructor uses it to match frame indices
   * exactly.
   */
  private int getAllocatorFrameRaw(int id) {
    int frame = Natives.getAllocatorFrameImpl(snapshotHandle, id);
    if (frame == 0) {
      return -1;
    }
    return frame;
  }

  public boolean hasAllocatorFrame(int id) {
    return Natives.getAllocatorFrameImpl(snapshotHandle, id) != 0;
  }

  public int getAllocatorTrn(int id) {
    return Natives.getAllocatorTrnImpl(snapshotHandle, id);
  }

  public long getAllocatorTimestamp(int id) {
    return Natives.getAllocatorTimestampMs(snapshotHandle, id);
  }

  public int getCrc32(int id) {
    return Natives.getCRC32(snapshotHandle, id);
  }

  /**
   * Reads classTable directly, because getClass never returns null for unknown ids.
   */
  public boolean isClassObject(int id) {
    return classTable.get(id) != null;
  }

  /**
   * Valid only after the constructor has built weakReferentSet.
   */
  public boolean isClassLoader(int id) {
    if (weakReferentSet == null) {
      Asserts.fail();
    }
    return weakReferentSet.contains(id);
  }

  /**
   * Matches by class name along the whole superclass chain, stopping when the super index reaches
   * 0.
   */
  public boolean isThread(int id) {
    // java.lang.Thread or a subclass of it.
    for (int classId = getDominator(id); classId != 0; classId = getClass(classId).getSuperIndex()) {
      if ("java.lang.Thread".equals(getClass(classId).getName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * A profiled thread's own name wins. Otherwise the name is read from the Thread object's name
   * field and cached, including a null result, so a failed read is not retried.
   */
  public String getThreadName(int id) {
    if (!isThread(id)) {
      return null;
    }
    ProfileThread thread = getProfileThread(id);
    if (thread != null) {
      return thread.getName();
    }
    if (classNameCache.containsKey(id)) {
      return classNameCache.get(id);
    }
    String name = readThreadName(id);
    classNameCache.put(id, name);
    return name;
  }

  /**
   * Missing fields become null in the Span; daemon counts as true only when the field is present
   * and non-zero.
   */
  public Span getThreadInfo(int id) {
    if (!isThread(id)) {
      return null;
    }
    Span info = threadInfoCache.get(id);
    if (info == null) {
      ClassDescriptor descriptor = getClassOfObject(id);
      Long tid = readLongField(descriptor, id, "tid");
      Long status = readLongField(descriptor, id, "threadStatus");
      Long daemon = readLongField(descriptor, id, "daemon");
      info = new Span(tid, status, daemon != null && daemon.longValue() != 0);
      threadInfoCache.put(id, info);
    }
    return info;
  }

  /**
   * Linear scan over all objects that compares the tid held in Span.start; returns 0 when no
   * thread matches.
   */
  public int findThreadById(long tid) {
    for (BitIterator it = getAllObjects().iterator(); it.advance(); ) {
      int id = it.getCurrent();
      Span info = getThreadInfo(id);
      if (info != null && info.start != null && info.start.longValue() == tid) {
        return id;
      }
    }
    return 0;
  }

  private Long readLongField(@NotNull ClassDescriptor descriptor, int id, @NotNull String fieldName) {
    // A missing field returns null. The index found is passed to readPrimitiveField as a field index.
    int fieldIndex = descriptor.findFieldOffset(fieldName);
    if (fieldIndex == -1) {
      return null;
    }
    return readPrimitiveField(id, fieldIndex);
  }

  /**
   * Uses the inverted remap table; 0 means the object has no thread entry, and the result is then
   * null.
   */
  public ProfileThread getProfileThread(int id) {
    int threadId = remapTable.get(id);
    return threadId != 0 ? getSnapshotInfo().getProfileThread(threadId) : null;
  }

  /**
   * Any failure, including a missing name field, yields null; long names are cut at 1024 chars
   * with an ellipsis.
   */
  private String readThreadName(int id) {
    try {
      int nameId = VmObjectReader.findFieldInClass(this, id, "java.lang.Thread", "name");
      if (nameId == 0) {
        return null;
      }
      char[] chars = readChars(nameId, false);
      return chars != null ? new String(chars) : null;
    }
    catch (Exception e) {
      return null;
    }
  }

  public boolean isPrimitiveArray(int id) {
    return isArrayObject(id) && getClassOfObject(id).isPrimitiveArray();
  }

  public boolean isByteArray(int id) {
    return isArrayObject(id) && getClassOfObject(id).isByteArray();
  }

  /**
   * The native array length is -1 for non-arrays, and this is the only array test the class uses.
   */
  public boolean isArrayObject(int id) {
    return Natives.getArrayLengthImpl(snapshotHandle, id) != -1;
  }

  /**
   * Arrays here are always one-dimensional with lower bound 0, so the dimension arguments are
   * ignored.
   */
  public int getDimensionCount(int id) {
    return 1;
  }

  public int getArrayLength(int id, int dimension) {
    return Natives.getArrayLengthImpl(snapshotHandle, id);
  }

  public int getArrayLowerBound(int id, int dimension) {
    return 0;
  }

  public long getArrayLengthTotal(int id) {
    return getArrayLength(id, 0);
  }

  public int getDominatorId(int id) {
    return Natives.getDominatorImpl(snapshotHandle, id);
  }

  public int getObjectCount() {
    return objectCount;
  }

  public long getStorageHandle() {
    return snapshotHandle;
  }

  public String describeStorage() {
    return snapshotInfo + "\nSS: " + shallowSizeTable.describe() + "\nRS: " + retainedSizeTable.describe() + "\n" + Natives.getStorageStatisticsImpl(snapshotHandle);
  }

  /**
   * A missing class aborts with a CleanupException that names the class.
   */
  public int getClassIdOrThrow(String className) {
    int classId = findClassId(className);
    if (classId == 0) {
      throw new CleanupException("The snapshot does not contain class " + className);
    }
    return classId;
  }

  /**
   * Searches only the root class ids. In a plain HPROF snapshot the first match wins; otherwise
   * the match with the lowest stored generation wins, and ties keep the earlier id. Example:
   * matches in generations 3 and 1 return the second. Misses are cached as -1, and the method is
   * synchronized because the cache changes.
   */
  public synchronized int findClassId(String className) {
    int cached = classIdByName.get(className);
    if (cached > 0) {
      return cached;
    }
    if (cached == -1) {
      return 0;
    }
    int found = 0;
    int foundGeneration = 0;
    for (int classId : getRootIds()) {
      ClassDescriptor descriptor = getClass(classId);
      if (descriptor != null && className.equals(descriptor.getName())) {
        if (snapshotOwner.isVanillaHprof()) {
          classIdByName.put(className, classId);
          return classId;
        }
        int generation = readGeneration(classId);
        if (found == 0 || generation < foundGeneration) {
          found = classId;
          foundGeneration = generation;
        }
      }
    }
    classIdByName.put(className, found != 0 ? found : -1);
    return found;
  }

  private boolean isCharArrayClass(int classId) {
    return charArrayClasses.contains(classId);
  }

  /**
   * Scans every id downward, so every class with that name is collected, largest id first.
   */
  private IntArrayValue findClassIds(String className) {
    IntArrayValue ids = new IntArrayValue(2);
    for (int id = getObjectCount() - 1; id >= MIN_ID; id--) {
      ClassDescriptor descriptor = classTable.get(id);
      if (descriptor != null && className.equals(descriptor.getName())) {
        ids.add(id);
      }
    }
    return ids;
  }

  @NotNull
  public ClassLoaderNode getClassNode(int id) {
    // Only class-loader objects and id 0 have nodes; any other id trips an assertion.
    ClassLoaderNode node = classObjects.get(id);
    if (node == null) {
      Asserts.fail();
    }
    return node;
  }

  /**
   * Does all analysis eagerly in a fixed order in which later steps read fields set by earlier
   * ones. The reachability sets must exist before the allocation pass calls getRootType, and
   * computeRootsByKind edits strongRoots. The String field ids and char[] class ids are set only
   * near the end, so no text may be read before then.
   */
  public HeapSnapshot(
    @NotNull File storageFile,
    @NotNull HeapSnapshot2 armorer,
    @NotNull SnapshotDatabase eu,
    @NotNull int[] rootIds,
    @NotNull RootReference[] gcRoots,
    boolean allocationTracked,
    @Nullable OopsSize pointerSize,
    @NotNull ClassName[] wrappers,
    @NotNull IntCounterMap remapTable
  ) throws FileNotFoundException {
    threadInfoCache = new IntMap<>();
    joinedClassNames = new IntMap<>();
    classMethods = new HashMap<>();

    frameTable = new IdMap<>();
    threadTable = new IdMap<>();
    typeTable = new IdMap<>();
    maxGenerationCache = -1;
    this.remapTable = new IntCounterMap();
    multiClassNames = new LongObjectMap<>();

    Log.info("initMemPart: 0");
    // Opened read-only and used for every later data read.
    this.fileAccess = new FileCloser(new RandomAccessFile(storageFile, "r"));

    // Class ids resolve lazily by name, so these can be created before the class tables are
    // assigned.
    this.objectClass = new LazyLoaderId(this,"java.lang.Object");
    this.objectArrayClass = new LazyLoaderId(this,"java.lang.Object[]");
    this.stringClass = new LazyLoaderId(this, "java.lang.String");

    methodTable = armorer.frames;
    methodClassIndex = armorer.extraValues;
    secondaryIds = armorer.secondaryIds;
    littleEndianRead = armorer.weakRefs;
    sourceRefs = armorer.refs2;
    referrers = armorer.referrers;
    readBuffer = armorer.buffer;
    classNameCache = armorer.names;
    this.snapshotHandle = armorer.storageHandle;
    if (snapshotHandle == 0) {
      Asserts.fail();
    }
    sharedLock = armorer.storage;
    objectCount = armorer.objectCount;
    classTable = armorer.objects;
    snapshotInfo = armorer.summarize();
    pendingRoots = armorer.counts;
    arrayFlags = armorer.loaders;
    shallowSizeTable = armorer.allocTimes;
    retainedSizeTable = new FieldTable(objectCount);
    idMap = IntBiMap.create(objectCount, rootIds);
    // Copies every object's class id into the forward cache; the source's classIdCache is cleared
    // right after.
    for (int i = objectCount - 1; i >= MIN_ID; i--) {
      idMap.put(i, armorer.getClassId(i));
    }
    armorer.classIdCache = null;
    // Root ids are class ids, as findClassId relies on. Reference 1 of a class is stored as its
    // reverse entry, the same value getRootDominator would look up.
    for (int rootId : rootIds) {
      if (rootId == 0) {
        Asserts.fail();
      }
      int indexIn4ary = getReference(rootId, 1);
      idMap.putReverse(rootId, indexIn4ary);
    }
    nodeFlags = new ByteMap(1000, 1.0F);
    classIdByName = new CountingMap<>();

    this.snapshotOwner = eu;
    this.rootIds = rootIds;
    this.gcRoots = gcRoots;
    this.allocationTracked = allocationTracked;
    // A plain HPROF snapshot must come with a pointer size; other snapshots can detect it later
    // through getPointerSizeType.
    if (eu.isVanillaHprof() && pointerSize == null) {
      Asserts.fail();
    }
    this.identifierSize = pointerSize;
    this.wrappers = wrappers;
    // The parameter shadows the field here, so this.remapTable receives each pair reversed, while
    // remapTable.get below still reads the original direction.
    remapTable.forEachEntry((from, to)->{
      this.remapTable.put(to, from);
      return true;
    });
    Log.info("initMemPart: 1");
    reachabilityCache = new TrackingLoaderSet(this, eu);
    IntSet rootIdSet = new IntSet();
    IntSetMultiMap seenIds = new IntSetMultiMap();
    // For each root record, its type is ORed into the object's flags, and the code decides whether
    // the object becomes a sorted root. A native root whose thread maps to a remapped object is
    // never a root itself. When the objects differ, the root object is queued as an extra
    // reference of the mapped object, and its description is merged into multiClassNames.
    for (RootReference gcRoot : this.gcRoots) {
      int rootObjId = gcRoot.rootIndex;
      nodeFlags.put(rootObjId, (byte)(nodeFlags.get(rootObjId) | gcRoot.rootType.getValue()));
      boolean includeReferencesFromActual = true;
      if (SPECIAL_ROOTS_ENABLED && gcRoot.rootType.isNativeRoot()) {
        ProfileThread thread = gcRoot.thread;
        if (thread != null) {
          int oldId = remapTable.get(thread.id); // find remapped objectid
          if (oldId != 0) {
            if (rootObjId == oldId) {
              includeReferencesFromActual = false;
            }
            else {
              includeReferencesFromActual = false;
              seenIds.put(oldId, rootObjId);
              String className = gcRoot.describe(eu);
              if (className != null) {
                long key = ObjectSet.pack(oldId, rootObjId);
                String s = multiClassNames.get(key);
                if (s == null) {
                  s = className;
                }
                else {
                  // Merges without duplicates and keeps the names sorted. Example: stored b,d plus
                  // new c gives b,c,d.
                  List<String> names = Arrays.asList(s.split(","));
                  if (!names.contains(className)) {
                    ArrayList<String> mx = new ArrayList<>(names);
                    mx.add(className);
                    Collections.sort(mx);
                    StringBuilder n = new StringBuilder(s.length() + className.length() + 1);
                    for (String name : mx) {
                      StringUtils.appendTo(n, name, ',');
                    }
                    s = n.toString();
                  }
                }
                multiClassNames.put(key, s);
              }
            }
          }
        }
      }
      if (includeReferencesFromActual) {
        rootIdSet.add(rootObjId);
      }
    }
    // Appends the collected root objects to each mapped object's references, so the graph gains an
    // edge from the mapped object to each of them.
    HeapIndex index = HeapIndex.ofLookup(this);
    for (int oldId : seenIds.keys()) {
      IntSet iSet = seenIds.get(oldId);
      if (iSet == null) {
        Asserts.fail();
      }
      if (iSet.isEmpty()) {
        Asserts.fail();
      }
      addIncomingReferences(index, oldId, iSet.toArray());
    }
    // Sorted so the native passes and getSortedRoots receive ascending ids.
    sortedRootIds = rootIdSet.toArray();
    Arrays.sort(sortedRootIds);
    unreachableSet = newObjectSet();
    retainedSetComputer = new SizeCalculator(this, unreachableSet);
    allObjects = newObjectSet();

    // A fresh set is inverted so that every id is a member.
    allObjects.invert();
    ProgressTracker pt = ProgressTracker.getCurrent();
    pt.setProgress(10);
    ReferenceFilter rootTypeMap = getRootTypeMap();
    pt.setProgress(12);
    // Strong reachability must be computed first, because finalizer reachability reads strongRoots
    // and may shrink it.
    strongRoots = computeRoots(rootTypeMap, false);
    pt.setProgress(20);
    finalizerReachable = computeRootsByKind(rootTypeMap);
    IntMap<HashSet<String>> rootReasons = new IntMap<>();
    // Collects each root object's distinct non-empty descriptions, then stores them sorted and
    // joined with ", " in joinedClassNames.
    for (RootReference gcRoot : this.gcRoots) {
      int rootId = gcRoot.rootIndex;
      String reason = gcRoot.describe(eu);
      if (!StringUtils.isNullOrEmpty(reason)) {
        HashSet<String> set = rootReasons.get(rootId);
        if (set == null) {
          set = new HashSet<>();
          rootReasons.put(rootId, set);
        }
        set.add(reason);
      }
    }
    rootReasons.forEachEntry((rootId, set)->{
      ArrayList<String> list = new ArrayList<>(set);
      Collections.sort(list);
      joinedClassNames.put(rootId, StringUtils.join(list, ", ", false));
      return true;
    });

    pt.setProgress(30);
    pt.tick();
    Log.info("initMemPart: 2");

    // For each allocated object, a strongly reachable one is taken out of its AllocInfo totals and
    // any other adds its allocation age. Then every frame from the allocation site upward gets
    // counts and sizes. Example: a 24-byte strong object allocated under frame 7 with parent 3
    // adds 1 and 24 to all four arrays at both 7 and 3.
    if (isAllocationTracked()) {
      int rowCount = eu.getTableRowCount();
      allocCounts = new long[rowCount];
      allocBytes = new long[rowCount];
      liveCounts = new long[rowCount];
      liveBytes = new long[rowCount];
      int objectRange = getAllObjects().getCapacity();
      for (int ot = 1; ot < objectRange; ot += 1) {
        if (hasAllocatorFrame(ot)) {
          ProfileThread thread = eu.getProfileThread(getAllocatorTrn(ot));
          boolean isStrong = getRootType(ot) == Reachability.STRONG;
          long instanceSize = getShallowSize(ot);
          int tfi = eu.findFrameIndex(thread.id, getAllocatorFrameRaw(ot), false);
          if (tfi != -1) {
            AllocInfo sizeOfTfi = eu.allocInfos.get(tfi);
            if (sizeOfTfi == null) {
              Asserts.fail();
            }
            if (isStrong) {
              sizeOfTfi.instances--;
              // Subtracting more than is recorded would go negative, so the bytes are clamped to 0
              // and the mismatch is logged.
              if (sizeOfTfi.bytes >= instanceSize) {
                sizeOfTfi.bytes -= instanceSize;
              }
              else {
                Log.info("warning: T_ALLOC_INFO: negative size (" + sizeOfTfi.bytes + " - " + instanceSize + ")" +  " tfi=" + tfi + " obj=" + ot + " of " + getEffectiveClass(ot).getName());
                sizeOfTfi.bytes = 0;
              }
            }
            else {
              sizeOfTfi.allocations += getAllocationAgeOf(ot);
            }
          }
          // Uses the frame with hidden methods skipped, unlike the raw frame matched above.
          for (int frameId = getAllocatorFrame(ot); frameId != -1; frameId = eu.getFrameParent(frameId)) {
            thread.samples.add(frameId, 1);
            thread.blockedTimes.add(frameId, instanceSize);
            if (isStrong) {
              thread.waitTimes.add(frameId, 1);
              thread.allocations.add(frameId, instanceSize);
            }
            allocCounts[frameId] += 1;
            allocBytes[frameId] += instanceSize;
            if (isStrong) {
              liveCounts[frameId]++;
              liveBytes[frameId] += instanceSize;
            }
          }
        }
      }
      instanceCounts = new long[rowCount];
      totalSizes = new long[rowCount];
      // Runs after the AllocInfo adjustments above, so these totals already reflect them.
      HeapSnapshot.accumulateClassSizes(eu, instanceCounts, totalSizes, true);
    }
    else {
      instanceCounts = totalSizes = allocCounts = allocBytes = liveCounts = liveBytes = null;
    }
    pt.tick();

    Log.info("initMemPart: 3");
    pt.tick();
    String taskId = "Performing final tasks loading the snapshot: ";
    pt.setText(taskId);
    pt.setIndeterminate(true);
    // The native pass works through temp files named from the snapshot path, and they are deleted
    // whatever the outcome. Retained sizes are summed only after the pass succeeds.
    if (DOMINATORS_ENABLED) {
      DominatorRunner runner = new DominatorRunner(this.snapshotOwner.requireSnapshotFile().getAbsolutePath());
      try {
        Natives.computeDominatorsImpl(runner.inputPath, runner.outputPath, runner.idomPath, runner::run, snapshotHandle, getSortedRoots(), unreachableSet.words);
        Log.info("initMemPart: 5.1");
      }
      catch (Exception e) {
        // The error text depends on whether the low-memory algorithm is already selected: if so,
        // it points at temp-disk space; otherwise it suggests switching to that algorithm.
        if ("low_mem".equals(ConfigProperties.getString("yk.dom", "snca"))) {
          File tmpDir;
          try {
            tmpDir = TempDirs.getTempDir();
          }
          catch (IOException e2) {
            throw new CleanupException("Cannot open snapshot: dominator computing failed", e2);
          }
          throw new HeapException(
            "Cannot open snapshot: dominator computing failed.\n\n"
            + "Please ensure that the temporary directory " + FileUtils2.canonicalPath(tmpDir) + " has enough free disk space.\n\n"
            + "To use alternate directory for temporary files:\n\n"
            + "1) Open " + FileUtils2.canonicalPath(AgentLocator.getOrCreateUiIni()) + " in a text editor\n"
            + "2) Add or edit the line -Dyk.tmp.dir=<your custom directory>\n"
            + "3) Save the file\n"
            + "4) Restart the profiler UI\n\n"
            + "If this does not help, please contact support@profiler.example\nand provide the log file " + Natives.getLogFilePath(), e);
        }

        // When the agent path system property is set, the native log is copied to standard error
        // before failing; a read error there is ignored.
        if (!System.getProperty("yjp.agent.path", "").isEmpty()) {
          String path = Natives.getLogFilePath();
          System.err.println("<<<<<<<<<<< Start of log file content: " + path + " >>>>>>>>>>>>");
          try {
            String text = FileUtils2.readFileText(new File(path));
            System.err.println(text);
          }
          catch (IOException e2) {
          }
          System.err.println("<<<<<<<<<<< End of log file content: " + path + " >>>>>>>>>>>>");
        }

        throw new HeapException(
          "Cannot open snapshot: dominator computing failed.\n\n"
          + "Please try the following workaround:\n\n"
          + "1) Open " + FileUtils2.canonicalPath(AgentLocator.getOrCreateUiIni()) + " in a text editor\n"
          + "2) Uncomment the line -Dyk.dom=low_mem\n"
          + "3) Save the file\n"
          + "4) Restart the profiler UI\n\n"
          + "If this does not help, please contact support@profiler.example\nand provide the log file " + Natives.getLogFilePath(), e);
      }
      finally {
        runner.deleteTempFiles();
      }
      accumulateRetainedSizes();
      Log.info("initMemPart: 5.2");
    }
    else {
      Log.info("initMemPart: skipping dominator computing");
      // Without dominators each object retains only itself, and a non-positive shallow size trips
      // an assertion.
      for (int i = getObjectCount() - 1; i >= MIN_ID; i--) {
        long shallowSize = getShallowSize(i);
        if (shallowSize <= 0) {
          Asserts.fail();
        }
        retainedSizeTable.put(i, shallowSize);
      }
    }
    pt.tick();

    pt.setText(taskId + " 2/4");
    Log.info("initMemPart: task 2/4");

    {
      // String's field ids decide how text is decoded. The memo sets are created only for fields
      // that exist, and each use is guarded by hasOffsetField or hasCoderField.
      final int stringClassId = stringClass.getId();
      ClassDescriptor sc = getClass(stringClassId);
      this.valueFieldId = sc.findFieldIndex("value");
      this.offsetFieldId = sc.findFieldOffset("offset");
      this.countFieldId = sc.findFieldOffset("count");
      this.coderFieldId = sc.findFieldOffset("coder");
      if (hasOffsetField()) {
        this.offsetZeroSet = newObjectSet();
        this.offsetCheckedSet = newObjectSet();
      }
      else {
        offsetZeroSet = offsetCheckedSet = null;
      }
      if (hasCoderField()) {
        this.compactSet = newObjectSet();
        this.compactCheckedSet = newObjectSet();
      }
      else {
        compactSet = compactCheckedSet = null;
      }
    }

    charArrayClasses = findClassIds("char[]");

    {
      Log.info("WebApplicationHelper: starting...");
      applicationInfo = new WebAppClassifier(this);
      Log.info("WebApplicationHelper: done");
    }
    snapshotTimestamp = 0L;
    pt.tick();
    pt.setText(taskId + " 3/4");
    Log.info("initMemPart: task 3/4");

    SnapshotObject all = getAllObjects();
    // Builds the class-loader set from the dominated set of java.lang.ClassLoader, keeps only its
    // ids, and returns the set to the pool.
    SnapshotObject classLoaders = DominatorSets.getDominatedSet(all, true, getClassIdOrThrow("java.lang.ClassLoader"));
    new LoaderCheckedSet(this, classLoaders).processAll(all);

    this.weakReferentSet = new IntSet(classLoaders.toArray());
    releaseSet(classLoaders);
    // Reads weakReferentSet, so it must follow the assignment above.
    this.classObjects = buildInstanceTable();
    this.specialObjects = new RootSets(getAllObjects(), strongRoots);

    pt.tick();
    pt.setText(taskId + " 4/4");
    Log.info("initMemPart: task 4/4");

    // Depth to GC root is computed natively once here; getDepthToGcRoot only reads the stored
    // value.
    Natives.calculateDepthToGcRoot(snapshotHandle, getSortedRoots());
    Log.info("initMemPart: done; storage stats:\n" + describeStorage());
  }

  /**
   * Computes retained sizes bottom-up along the dominator tree, starting from its leaves.
   */
  private void accumulateRetainedSizes() {
    final Object idom = null;
    final int size = objectCount;
    final FieldTable retainedSet = retainedSizeTable;
    final FieldTable rawSize = shallowSizeTable;
    // counts[p] is how many objects p immediately dominates that are not yet summed; objects with
    // a count of 0 start out ready.
    final int[] counts = new int[size];
    for (int i = 1; i < size; i++) {
      int parent = getDominatorId(i);
      if (parent != 0) {
        counts[parent]++;
      }
    }
    int count = 0;
    final IntArray ready = new IntArray(10000, 0);
    for (int i = 1; i < size; i++) {
      if (counts[i] == 0) ready.set(count++, i);
    }
    // Each popped object adds its shallow size to what its children already added and passes the
    // total, as returned by add, to its dominator. The dominator becomes ready when its last child
    // is done. Example: A dominates B, which dominates C, with shallow sizes 10, 20 and 30: C
    // gives 30, B gives 50 and A gives 60.
    while (count > 0) {
      final int child = ready.get(--count);
      long subTreeSize = retainedSet.add(child, rawSize.get(child));
      final int parent = getDominatorId(child);
      if (parent != 0) {
        retainedSet.add(parent, subTreeSize);
        if (--counts[parent] == 0) {
          ready.set(count++, parent);
        }
      }
    }
  }

  /**
   * Saves the existing references, resizes the list natively, writes the saved ones back at their
   * old indices and appends the new ones. Example: 2 existing and 3 incoming give 5 references,
   * with the new ones at indices 2, 3 and 4. The count is read again to confirm the resize.
   */
  public static void addIncomingReferences(@NotNull HeapIndex index, int id, @NotNull int[] incomingRefs) {
    int oldRefCount = index.getKind(id);
    int[] oldRefs = new int[oldRefCount];
    for (int ff = 0; ff < oldRefCount; ff++) {
      oldRefs[ff] = index.find(id, ff);
    }
    Natives.setNewRefCount(index.total(), id, oldRefCount + incomingRefs.length);
    if (index.getKind(id) != oldRefCount + incomingRefs.length) {
      Asserts.fail();
    }
    for (int ff = 0; ff < oldRefCount; ff++) {
      index.set(id, oldRefs[ff], ff);
    }
    int ii = oldRefCount;
    for (int newReferrer : incomingRefs) {
      index.set(id, newReferrer, ii++);
    }
  }

  @Nullable
  public String formatObjectIdPrefix(int oldId, int ti) {
    // Returns the merged descriptions recorded for this remapped pair, or null if there are none.
    long key = ObjectSet.pack(oldId, ti);
    return multiClassNames.get(key);
  }

  /**
   * Accumulates allocation counts and sizes along the frame chain of each allocation site.
   *
   * @param classCounts output: counts indexed by frame
   * @param classSizes  output: sizes indexed by frame
   */
  public static void accumulateClassSizes(@NotNull SnapshotDatabase db, long[] classCounts, long[] classSizes, boolean createNodes) {
    if (classCounts.length < db.getTableRowCount()) {
      Asserts.fail();
    }
    if (classSizes.length < db.getTableRowCount()) {
      Asserts.fail();
    }
    // Needed only when thread tables are fed; otherwise thread stays null and is never touched.
    IntCounterMap callerMap = createNodes ? db.getCallerMap() : null;

    // For each AllocInfo, walks from its frame up through the parents, adding instances and bytes,
    // so each frame ends up with the totals of everything below it. Example: 2 instances of 16
    // bytes at frame 9, whose parent is 4, add 2 and 16 to both frames.
    for (CountedSource allocInfo : db.allocInfos) {
      int callSite = allocInfo.size();
      AllocInfo sh = (AllocInfo)allocInfo.take();
      ProfileThread thread = null;
      if (createNodes) {
        int callerFunctionId = callerMap.get(db.getThreadCpuKindOrdinal(callSite));
        thread = db.getProfileThread(callerFunctionId);
      }

      int functionId = db.getThreadCpuKind(callSite);
      long count = sh.instances;
      long size = sh.bytes;
      for (int fi = functionId; fi != -1; fi = db.getFrameParent(fi)) {
        if (createNodes) {
          thread.monitorTimes.add(fi, count);
          thread.ioTimes.add(fi, size);
        }
        classCounts[fi] += count;
        classSizes[fi] += size;
      }
    }
  }

  @NotNull
  public final SnapshotObject newObjectSet() {
    // Sets from here, copySet and getRootsSet belong to the caller until they are passed to
    // releaseSet.
    return reachabilityCache.acquire();
  }

  @NotNull
  public final SnapshotObject getRootsSet() {
    // Returns a pooled set holding the complement of unreachableSet, owned by the caller.
    return reachabilityCache.acquireComplementOf(unreachableSet);
  }

  @NotNull
  public final SnapshotObject copySet(@NotNull SnapshotObject source) {
    return reachabilityCache.acquireCopyOf(source);
  }

  public final boolean isReleased(SnapshotObject source) {
    return reachabilityCache.isReleased(source);
  }

  public final void releaseSet(SnapshotObject source) {
    reachabilityCache.release(source);
  }

  /**
   * Returns at once if statistics exist; otherwise builds them under a progress dialog.
   */
  public void initStatistics() {
    if (statistics != null) {
      return;
    }
    new ProgressDialog("Initializing Statistics...", 0, pt -> {
      pt.setText("Initializing statistics for " + snapshotOwner.requireSnapshotFile().getName());
      getStatistics();
    });
  }
  public RetainedSizeCalculator getStatistics() {
    // The second null check under the lock stops two threads from each building the statistics.
    if (statistics == null) {
      synchronized(this) {
        if (statistics == null) {
          statistics = new RetainedSizeCalculator((this));
        }
      }
    }
    return statistics;
  }

  public boolean isAllocationTracked() {
    return allocationTracked;
  }

  public int[] getRootIds() {
    return rootIds;
  }

  /**
   * Maps every object in the set to its class id; the caller releases the result.
   */
  public SnapshotObject expandSet(SnapshotObject source) {
    SnapshotObject result = newObjectSet();
    for (BitIterator it = source.iterator(); it.advance(); ) {
      result.set(getDominator(it.getCurrent()));
    }
    return result;
  }

  /**
   * Returns 0 when tracking is off instead of touching the null arrays; the array getters below
   * return null in that case.
   */
  public long getAllocCount(int functionOrdinal) {
    if (!isAllocationTracked()) {
      return 0;
    }
    return allocCounts[functionOrdinal];
  }

  public long getInstanceCount(int functionOrdinal) {
    if (!isAllocationTracked()) {
      return 0;
    }
    return instanceCounts[functionOrdinal];
  }

  public long getTotalSize(int functionOrdinal) {
    if (!isAllocationTracked()) {
      return 0;
    }
    return totalSizes[functionOrdinal];
  }

  public long[] getAllocBytes() {
    return allocBytes;
  }

  public long[] getAllocCounts() {
    return allocCounts;
  }

  public long[] getLiveBytes() {
    return liveBytes;
  }

  public long[] getLiveCounts() {
    return liveCounts;
  }

  public long[] getInstanceCounts() {
    return instanceCounts;
  }

  public long[] getTotalSizes() {
    return totalSizes;
  }

  public SnapshotObject getUnreachable() {
    return unreachableSet;
  }

  public SnapshotObject getAllObjects() {
    return allObjects;
  }

  public SizeCalculator getDominatorComputer() {
    return retainedSetComputer;
  }

  @NotNull
  public RootReference[] getRoots() {
    return gcRoots;
  }

  @NotNull
  public Reachability getRootType(int id) {
    // Checks run in order: a clear bit in unreachableSet means UNREACHABLE, then strong, then
    // finalizer, and anything else is weak or soft.
    if (id <= 0) {
      Asserts.fail();
    }
    if (!unreachableSet.get(id)) {
      return Reachability.UNREACHABLE;
    }
    if (strongRoots.get(id)) {
      return Reachability.STRONG;
    }
    if (finalizerReachable.get(id)) {
      return Reachability.FINALIZER;
    }
    return Reachability.WEAK_OR_SOFT;
  }

  @NotNull
  public SnapshotObject getObjectsByReachability(@NotNull Reachability reachability) {
    // UNREACHABLE comes from the pooled complement and STRONG from a copy; other kinds scan every
    // id with getRootType. The caller owns the result in every case.
    if (reachability == Reachability.UNREACHABLE) {
      return getRootsSet();
    }
    if (reachability == Reachability.STRONG) {
      return copySet(strongRoots);
    }
    SnapshotObject result = newObjectSet();
    int capacity = getAllObjects().getCapacity();
    for (int id = 1; id < capacity; id++) {
      if (getRootType(id) == reachability) {
        result.set(id);
      }
    }
    return result;
  }

  @NotNull
  public SnapshotObject getStrongRoots() {
    // Returns the shared set itself, not a copy, so callers must not release or change it.
    return strongRoots;
  }

  @NotNull
  public SnapshotObject getFinalizerReachable() {
    return finalizerReachable;
  }

  /**
   * Seeds a set with the sorted roots and lets the native pass mark what they reach along kept
   * references; soft selects which references count as kept. The words are written natively, so
   * the cached count is invalidated.
   */
  private SnapshotObject computeRoots(@NotNull ReferenceFilter rootTypeMap, boolean soft) {
    SnapshotObject reached = newObjectSet();
    SnapshotObject roots = newObjectSet();
    roots.setAll(getSortedRoots());
    Natives.fStrong(snapshotHandle, roots.words, reached.words, rootTypeMap.listKeptRefs(soft), rootTypeMap.finalizerId, rootTypeMap.finalizerOffset);
    reached.invalidateCount();
    return reached;
  }

  /**
   * Without a Finalizer class, objects held only as HELD_BY_JVM roots with no incoming references,
   * plus what they retain, become the result and are removed from strongRoots and the root list.
   * With that class, the result is what the non-kept references of Finalizer instances reach, plus
   * those instances, minus the strong or softly kept set.
   */
  private SnapshotObject computeRootsByKind(@NotNull ReferenceFilter visitor) {
    int finalizerId = findClassId("java.lang.ref.Finalizer");
    if (finalizerId == 0) {
      Log.info("FRM: trying special roots");
      SnapshotObject fs = newObjectSet();
      for (RootReference gcRoot : getRoots()) {
        if (gcRoot.rootType == GcRootType.HELD_BY_JVM) {
          fs.set(gcRoot.rootIndex);
        }
      }
      // A root that also has a record of any other type is cleared again, so only objects whose
      // every record is HELD_BY_JVM remain.
      for (RootReference gcRoot : getRoots()) {
        if (gcRoot.rootType != GcRootType.HELD_BY_JVM) {
          fs.clear(gcRoot.rootIndex);
        }
      }
      Log.info("FRM: OTHER: " + fs.count());
      ReferenceCounter.clearReferenced(fs);
      Log.info("FRM: OTHER w/o incoming refs: " + fs.count());
      SnapshotObject as = this.retainedSetComputer.copyInstances(fs);
      Log.info("FRM: with retained: " + as.count());
      strongRoots.removeAll(as);
      Log.info("FRM: old roots: " + gcRoots.length);
      ArrayList<RootReference> tmp = new ArrayList<>();
      for (RootReference gcRoot : gcRoots) {
        int rootId = gcRoot.rootIndex;
        if (as.get(rootId)) {
          nodeFlags.put(rootId, (byte)0);
        }
        else {
          tmp.add(gcRoot);
        }
      }
      gcRoots = tmp.toArray(new RootReference[0]);
      Log.info("FRM: new roots: " + gcRoots.length);
      return as;
    }
    SnapshotObject setOfFinalizer = DominatorSets.getDominatedSet(allObjects, false, finalizerId);
    SnapshotObject queue = newObjectSet();
    for (BitIterator it = setOfFinalizer.iterator(); it.advance(); ) {
      int inst = it.getCurrent();
      int sz = getRefCount(inst);
      for (int ii = 0; ii < sz; ii++) {
        if (!visitor.isKeptRef(inst, ii)) {
          int b = getReference(inst, ii);
          if (b != 0) {
            queue.set(b);
          }
        }
      }
    }
    // A configuration flag, true by default, chooses whether softly kept objects are also
    // subtracted.
    boolean soft = ConfigProperties.getBoolean("yk.soft_over_pending", true);
    SnapshotObject result = newObjectSet();
    Natives.fStrong(snapshotHandle, queue.words, result.words, visitor.listKeptRefs(soft), visitor.finalizerId, visitor.finalizerOffset);
    result.invalidateCount();
    result.addAll(setOfFinalizer);
    result.removeAll(soft ? computeRoots(visitor, true) : strongRoots);
    return result;
  }

  public int[] getSortedRoots() {
    return sortedRootIds;
  }

  /**
   * @param noSpecial whether to strip the native root flags
   * @return flags of the root with the set bits of {@link GcRootType} values
   */
  public int getRawFlags(int rootId, boolean noSpecial) {
    // The byte is read unsigned; with noSpecial, the native root bits are masked off only while
    // SPECIAL_ROOTS_ENABLED is set.
    int out = nodeFlags.get(rootId) & 0xff;
    return SPECIAL_ROOTS_ENABLED && noSpecial ? out & ~GcRootType.NATIVE_FLAGS : out;
  }

  public String formatObjectId(int objectIndex) {
    // Plain HPROF snapshots with object ids enabled show the native id in hex, repacking its two
    // halves when the high half is non-zero; otherwise the internal index is shown, for example
    // #42.
    if (snapshotOwner.isVanillaHprof() && OBJECT_IDS_ENABLED) {
      long oid = Natives.getOIDImpl(snapshotHandle, objectIndex);
      int lo = (int)(oid);
      int hi = (int)(oid >> 32);
      return "#" + (hi != 0 ? StringUtils.toHexString(ObjectSet.pack(lo, hi)) : StringUtils.toHexString(lo));
    }
    return "#" + objectIndex;
  }

  /**
   * @return a node for every class loader, numbered among the loaders of the same class
   */
  @NotNull
  private IntMap<ClassLoaderNode> buildInstanceTable() {
    // Numbers the loaders of each class name in visit order, so the second loader of a class gets
    // 2, and an entry for id 0 is added with number 1. The counts of id 0 and of classes with a
    // single loader are then cleared, so numbers remain only where a name is shared.
    IntMap<ClassLoaderNode> map = new IntMap<>();
    CountingMap<String> tracker = new CountingMap<>();
    if (weakReferentSet == null) {
      Asserts.fail();
    }
    weakReferentSet.forEach((objectId)->{
      if (!map.containsKey(objectId)) {
        String fullName = HeapSnapshot.this.getClassOfObject(objectId).getName();
        tracker.add(fullName, 1);
        int classVersionNumber = tracker.get(fullName);
        map.put(objectId, new ClassLoaderNode(HeapSnapshot.this, objectId, classVersionNumber));
      }
      return true;
    });
    map.put(0, new ClassLoaderNode(HeapSnapshot.this, 0, 1));
    map.forEachValue((e)->{
      if (e.getIndex() == 0 || tracker.get(e.getRawName()) < 2) {
        e.clearInstanceCount();
      }
      return true;
    });
    return map;
  }

  @NotNull
  public FieldRoots getClassDetails(SnapshotObject source) {
    // Whole-heap and isRoot sets reuse results held by specialObjects; any other set gets a fresh
    // computation, as in the three sibling methods below.
    if (source.isFull()) {
      return specialObjects.fieldRoots();
    }
    else if (source.isRoot()) {
      return specialObjects.otherFieldRoots();
    }
    else {
      return new FieldRoots(source);
    }
  }

  @Nullable
  public PackageTree getWrapperSet(@NotNull SnapshotObject hint) {
    // Each kind is built once and cached; sets that are neither full nor root get null.
    if (hint.isFull()) {
      if (allWrappers == null) {
        allWrappers = new PackageTree(Arrays.asList(wrappers));
      }
      return allWrappers;
    }
    if (hint.isRoot()) {
      if (wrapperSetByLoader == null) {
        wrapperSetByLoader = new PackageTree(collectWrappers(hint));
      }
      return wrapperSetByLoader;
    }
    return null;
  }


  @NotNull
  public ClassRoots getReachabilityDetails(SnapshotObject source) {
    if (source.isFull()) {
      return specialObjects.classRoots();
    }
    else if (source.isRoot()) {
      return specialObjects.otherClassRoots();
    }
    else {
      return new ClassRoots(source);
    }
  }

  public RetainedQueue<WebApp> getPathCollector(SnapshotObject source) {
    if (source.isFull()) {
      return specialObjects.staticRoots();
    }
    if (source.isRoot()) {
      return specialObjects.otherStaticRoots();
    }
    return new StaticRoots(source);
  }

  @NotNull
  public MethodRoots getReferenceIndex(SnapshotObject source) {
    if (source.isFull()) {
      return specialObjects.methodRoots();
    }
    else if (source.isRoot()) {
      return specialObjects.otherMethodRoots();
    }
    else {
      return new MethodRoots(source);
    }
  }

  @NotNull
  public ReferenceFilter getRootTypeMap() {
    // Built on first use from the root ids and a lookup index, then reused.
    if (this.rootTypeMap == null) {
      this.rootTypeMap = new ReferenceFilter(getRootIds(), HeapIndex.ofLookup(this));
    }
    return this.rootTypeMap;
  }

  /**
   * @return 8 for full 64-bit references, 4 otherwise
   */
  public int getPointerSize() {
    return getPointerSizeType() == OopsSize._64_BIT_FULL ? 8 : 4;
  }

  @NotNull
  public OopsSize getPointerSizeType() {
    // Detected on first use when it was not given at construction; a detection failure becomes an
    // unchecked exception.
    if (identifierSize == null) {
      try {
        identifierSize = detectPointerSize();
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    return identifierSize;
  }

  @NotNull
  public OopsSize detectPointerSize() throws Exception {
    // Uses the first array with at least 10 references: 8 or more bytes per reference means full
    // 64-bit pointers. Example: 10 references in 96 bytes gives 9, so full; in 56 bytes it gives
    // 5, so compressed. Throws when no such array exists.
    for (int ii = MIN_ID; ii < objectCount; ii++) {
      if (isArrayObject(ii)) {
        int sz = getRefCount(ii);
        if (sz >= 10) {
          return getShallowSize(ii) / sz >= 8 ? OopsSize._64_BIT_FULL : OopsSize._64_BIT_COMPRESSED;
        }
      }
    }
    throw new Exception("Cannot detect whether compressed oops are used: " + StringUtils.quote(getSnapshotInfo().getStringProperty("java.vm.name")));
  }

  @NotNull
  public ClassName[] getWrappers() {
    return wrappers;
  }

  @NotNull
  public HashSet<ClassName> collectWrappers(@NotNull SnapshotObject source) {
    // The expanded class-id set is released before returning, and only the class nodes survive.
    SnapshotObject eSet = expandSet(source);
    HashSet<ClassName> out = new HashSet<ClassName>(eSet.count());

    for (BitIterator it = eSet.iterator(); it.advance(); ) {
      int inst = it.getCurrent();
      ClassDescriptor clazz = getClass(inst);
      ClassName ci = clazz.getNode();
      out.add(ci);
    }
    releaseSet(eSet);
    return out;
  }

  @NotNull
  public SnapshotDatabase getSnapshotInfo() {
    return snapshotOwner;
  }

  public boolean hasGenerations() {
    return getMaxGeneration() > 0;
  }

  @NotNull
  public synchronized ExcludedReferences getInstanceIndex() {
    if (instanceIndex == null) {
      instanceIndex = new ExcludedReferences(this);
    }
    return instanceIndex;
  }

  /**
   * @param j object id
   */
  public synchronized int getDepthToRoot(int j) {
    // Counts for all objects are built once on the first call; synchronized so only one builder
    // runs.
    if (referenceCounter == null) {
      referenceCounter = new ReferenceCounter(this);
    }
    return referenceCounter.referenceCounts[j];
  }

  /**
   * @param j object id
   * @return depth to the nearest GC root
   */
  public int getDepthToGcRoot(int j) {
    return Natives.getDepthToGcRootImpl(snapshotHandle, j);
  }

  /**
   * Age is the snapshot's total count minus the object's timestamp, and a timestamp of 0 or less
   * gives 0. Example: total 1000 and timestamp 400 give 600.
   */
  public long getAllocationAgeOf(int j) {
    long timestamp = getAllocatorTimestamp(j);
    return timestamp <= 0 ? 0 : snapshotOwner.getTotalCount() - timestamp ;
  }

  @NotNull
  public AgeRange getAgeBucket(int j) {
    return AgeRange.forAge(getAllocationAgeOf(j));
  }

  @NotNull
  public WebApp getApplicationInfoOf(int j) {
    if (applicationInfo == null) {
      Asserts.fail();
    }
    return applicationInfo.findWebApp(j);
  }

  public boolean hasApplicationInfo() {
    if (applicationInfo == null) {
      Asserts.fail();
    }
    return applicationInfo.hasWebApps();
  }

  public int getHashMapEntryClass() {
    // Tries the entry class names in order and returns the first one present, or 0 when none is;
    // the two sibling methods below work the same way.
    int oi = findClassId("java.util.HashMap$Entry");
    if (oi != 0) {
      return oi;
    }
    oi = findClassId("java.util.HashMap$Node");
    if (oi != 0) {
      return oi;
    }
    return findClassId("java.util.HashMap$HashMapEntry");
  }

  public int getLinkedListEntryClass() {
    int oi = findClassId("java.util.LinkedList$Entry");
    if (oi != 0) {
      return oi;
    }
    oi = findClassId("java.util.LinkedList$Node");
    if (oi != 0) {
      return oi;
    }
    return findClassId("java.util.LinkedList$Link");
  }

  public int getHashtableEntryClass() {
    int oi = findClassId("java.util.Hashtable$Entry");
    if (oi != 0) {
      return oi;
    }
    return findClassId("java.util.Hashtable$HashtableEntry");
  }

  public long getSnapshotTimestamp() {
    return snapshotTimestamp;
  }

  /**
   * Helper for forEach-style callbacks, where returning true keeps the iteration going.
   */
  private static boolean markAndReturn(SnapshotObject set, int oid) {
    set.set(oid);
    return true;
  }

  /**
   * Adds the method key to the class's set and drops it from tempMethodSet, so that set ends up
   * with the keys no class claimed; an unknown id adds nothing.
   */
  private static boolean recordClassMethod(HashMap<AppDomainKey, HashSet<FileKey>> classMethods, LongObjectMap<FileKey> methodIdMap, HashSet<FileKey> tempMethodSet, long fi, AppDomainKey ci) {
    HashSet<FileKey> set = classMethods.computeIfAbsent(ci, e->new HashSet<>());
    FileKey methodId = methodIdMap.get(fi);
    if (methodId != null) {
      set.add(methodId);
      tempMethodSet.remove(methodId);
    }
    return true;
  }

  /**
   * Registers the key by id and marks it unclaimed until recordClassMethod claims it.
   */
  private static boolean addMethodIndex(LongObjectMap<FileKey> innerTable, HashSet<FileKey> tempMethodSet, int ci, FileKey mi) {
    innerTable.put(mi.getId(), mi);
    tempMethodSet.add(mi);
    return true;
  }


}
