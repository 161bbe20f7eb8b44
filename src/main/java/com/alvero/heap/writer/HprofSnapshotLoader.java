/*
 * Loads an HPROF heap dump, or the extended format that starts with ALVERO_FILE_MAGIC, into a
 * SnapshotDatabase and then builds a HeapSnapshot from it. The constructor checks the format and
 * the header string. It may then run firstPass, where the subTagHandlers collect object ids into
 * OidStorage and a ScanContext works out whether references are compressed. scanSecondPass then
 * reads strings, classes, frames, traces, threads, CPU samples, heap sub-records and record 37
 * tables into HeapSnapshot2 and WorkQueues. Post-processing repairs references, marks and links
 * classes, adds roots and creates the snapshot. readHeader sets bigIds before any id is read, and
 * stringTable, classesById and classSerials are filled before the records that read them.
 */
package com.alvero.heap.writer;

import com.alvero.util.collections.CountingMap;
import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntLongMap;
import com.alvero.util.collections.LongIntMap;
import com.alvero.util.collections.LongObjectMap;
import com.alvero.ProfilerConfig;
import com.alvero.deobfuscator.FieldName;
import com.alvero.snapshot.BitSetMarker;
import com.alvero.snapshot.ConfigProperties;
import com.alvero.snapshot.DataReader;
import com.alvero.snapshot.IntPair;
import com.alvero.snapshot.ObjectSet;
import com.alvero.snapshot.OutOfMemoryMarker;
import com.alvero.snapshot.ProfileThread;
import com.alvero.snapshot.SnapshotAnnotations;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.SnapshotException;
import com.alvero.snapshot.SnapshotHeader;
import com.alvero.snapshot.TargetRef;
import com.alvero.database.MethodTimeCalculator;
import com.alvero.heap.model.AppDomainKey;
import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.ClassName;
import com.alvero.heap.model.GcRootType;
import com.alvero.heap.model.FileKey;
import com.alvero.heap.model.HeapFormat;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.HeapSnapshot2;
import com.alvero.heap.model.JavaTypes;
import com.alvero.heap.model.OopsSize;
import com.alvero.heap.model.RootReference;
import com.alvero.ui.ProgressTracker;
import com.alvero.calltree.TreeMerger;
import com.alvero.deadlock.Formats;
import com.alvero.util.ArrayUtil;
import com.alvero.util.Asserts;
import com.alvero.util.Checksum;
import com.alvero.util.CleanupException;
import com.alvero.util.FileUtils2;
import com.alvero.util.Log;
import com.alvero.util.PortHolder;
import com.alvero.util.StringUtils;
import com.alvero.util.UnexpectedValueException;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The whole load runs inside the constructor, and getSnapshot hands out the result afterwards;
 * when the heap was not read, the constructor returns early and getSnapshot returns null.
 */
public final class HprofSnapshotLoader
{
	private static final int DEFAULT_FLAGS = 0;

	/**
	 * Accepted header strings. Each one, like ALVERO_FILE_MAGIC, is exactly 18 characters long,
	 * the number of bytes the constructor reads from the start of the file.
	 */
	public static final String PROFILE_1_0_1 = "JAVA PROFILE 1.0.1";
	public static final String PROFILE_1_0_2 = "JAVA PROFILE 1.0.2";
	public static final String PROFILE_1_0_3 = "JAVA PROFILE 1.0.3";

	public static final String ALVERO_FILE_MAGIC = "ALVERO_FILE__60000";

	/**
	 * The finished heap model. It is assigned only at the end of the constructor, on the path
	 * where the heap was read.
	 */
	private HeapSnapshot bindingLoader;
	final File file;
	/**
	 * Filled by the first call to classIndexes and returned unchanged by every later call,
	 * whatever snapshot is passed then.
	 */
	private int[] classIndexes;
	/**
	 * The snapshot's class names, a list for each name. A class is handed the list of its name, so
	 * its ordinal is its position among the classes of that name: the same class in two snapshots
	 * has equal names, and the copies of two loaders do not.
	 */
	final HashMap<String, ArrayList<ClassName>> heapSegments = new HashMap<>();
	/**
	 * GC roots gathered from root handlers through addRoot, from markSpecialClasses, and from the
	 * pass in the constructor that roots classes whose first reference slot is empty.
	 */
	final HashSet<RootReference> roots = new HashSet<>();
	/**
	 * Maps HPROF string ids to their text. readUtf8 fills it during the second pass, and nameOrId
	 * and readClassRecord look names up in it, so string records must come before the records that
	 * use them.
	 */
	private final StringTable stringTable = new StringTable();
	/**
	 * Maps a class object id to the ClassSizer that describes its field layout. readClassRecord
	 * fills it, dumpInstance reads it, and finish hands each value to a RecordReleaser.
	 */
	final LongObjectMap<ClassSizer> classesById = new LongObjectMap<>();
	/**
	 * Maps a class serial number to its class object id, so that frame records, which name their
	 * class by serial, can reach the ClassSizer.
	 */
	private final IntLongMap classSerials = new IntLongMap();
	/**
	 * True when ids are 8 bytes wide. readHeader sets it in pass one; when pass one is skipped, it
	 * comes from the header's pointer size. It chooses the width used by readId and idSize.
	 */
	boolean bigIds;
	/**
	 * Decided after pass one by refDetector, and only allowed together with bigIds. It makes
	 * fieldSize give 4 bytes for a reference and objectHeaderSize give 12.
	 */
	boolean compressedIds;
	/**
	 * Both flags are set by firstPass. In a plain file they decide whether the file can be loaded
	 * at all and whether the heap is read.
	 */
	private boolean hasHeapDump;
	private boolean hasCpuSamples;
	/**
	 * Reusable buffer for readUtf8. It starts at 1024 bytes and is replaced by a larger one
	 * whenever a longer string arrives.
	 */
	private byte[] copyBuffer;
	/**
	 * The end of the snapshot data, taken from SnapshotAnnotations. Every record loop, length
	 * clamp and count check is measured against it.
	 */
	final long fileLength;
	final SnapshotDatabase target;
	/**
	 * When true, scanSecondPass calls finish and runs pendingTasks right after the record scan.
	 * This is allowed only for plain HPROF files.
	 */
	boolean androidOrder;
	/**
	 * A concurrent queue, so tasks can be added from any thread. It is drained only on the
	 * android-order path; in normal order it must be empty once pass two ends.
	 */
	final ConcurrentLinkedQueue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
	/**
	 * Half-open address ranges [start, end), each tied to a class index; classIndexOf searches
	 * them in list order.
	 */
	final ArrayList<AddressRange> addressRanges = new ArrayList<>();
	final LongIntMap frameIds = new LongIntMap();
	final boolean vanilla;
	/**
	 * Set by record 37 sub-records 6 and 8. A non-plain file whose heap was read without either
	 * one is rejected as written only in part.
	 */
	private boolean hasHeapExtras;
	/**
	 * Chosen from the yk.snapshot.stats_only property. handleResult decides whether pass one runs,
	 * shouldSkipTag can stop pass one early, and newRecordReader and onStart take part in pass
	 * two.
	 */
	final HprofRecordHandler scanner;
	/**
	 * Created at the start of pass two. It is started in a finally block, even when the scan
	 * throws, and finished after the post-scan checks.
	 */
	RecordVisitor heapReader;
	/**
	 * Method index of the synthetic "<<own>>" frame. It is interned on the first frame record;
	 * until then it is 0, which internFrame never returns for a real frame.
	 */
	private int ownFrameIndex;
	/**
	 * Heap dump sub-record handlers, indexed by the unsigned sub-tag byte. A null slot means the
	 * sub-tag is not allowed, and hitting one is an error in both passes.
	 */
	private final ObjectVisitor[] subTagHandlers;
	/**
	 * The thread that built the loader; finish asserts that it runs on this thread.
	 */
	private final Thread creatorThread = Thread.currentThread();
	/**
	 * Reference sets from record 37 sub-record 9. They are applied only after heapReader.finish,
	 * because each one needs the class descriptor of its source to exist by then.
	 */
	private final ArrayList<ReferenceSet> pendingReferences = new ArrayList<>();
	/**
	 * The ScanContext of pass one. After that pass it tells whether ids are compressed by looking
	 * at the finished oid index.
	 */
	private CompressedRefDetector refDetector;
	/**
	 * Guards finish so that its work runs at most once.
	 */
	boolean finished;
	/**
	 * Tasks run once, in order, by finish, and then cleared.
	 */
	final ArrayList<Runnable> finishTasks = new ArrayList<>();

	/**
	 * Runs the whole load. It rejects formats other than the two HPROF kinds and unknown header
	 * strings, wraps I/O failures of pass one in a SnapshotException, and throws when a plain file
	 * holds neither a heap dump nor CPU samples.
	 */
	public HprofSnapshotLoader(SnapshotDatabase db, TargetRef target) throws IOException
	{
		this.file = db.requireSnapshotFile().getAbsoluteFile();

		this.target = db;
		this.compressedIds = false;

		SnapshotHeader header = db.getSnapshotHeader();
		HeapFormat format = header.format;

		// Only the plain and extended HPROF formats are handled here; any other HeapFormat stops
		// the load at once.
		if (format != HeapFormat.HPROF_VANILLA && format != HeapFormat.HPROF_ALVERO)
		{
			throw new UnexpectedValueException(format);
		}

		vanilla = format == HeapFormat.HPROF_VANILLA;

		// Exactly 18 bytes are read because every accepted header string is 18 characters long; a
		// shorter or different prefix fails the check below.
		byte[] magicBytes = FileUtils2.readBytesOfLength(file, 18);
		String magicString = new String(magicBytes);
		Log.info("hprof_magic_string: " + magicString);

		if (!PROFILE_1_0_1.equals(magicString) && !PROFILE_1_0_2.equals(magicString) && !PROFILE_1_0_3.equals(magicString)
				&& !ALVERO_FILE_MAGIC.equals(magicString))
		{
			throw new IOException("Unsupported HPROF version: " + magicString);
		}

		// Every later scan stops at this length instead of the file's raw size.
		fileLength = SnapshotAnnotations.getAnnotationLength(file);
		copyBuffer = new byte[1024];

		ProgressTracker progress = ProgressTracker.getCurrent();

		// A plain file always tries to read the heap. The other format does so only when its
		// header reports a nonzero oid count and target.flag is false.
		boolean useHeap = vanilla || header.oidCount != 0 && !target.flag;

		// handlers of heap dump sub-records, indexed by sub-tag
		subTagHandlers = new ObjectVisitor[256];
		// The sub-tags 195, 142, 254, 255 and the 137–144 group go beyond the standard set.
		subTagHandlers[32] = new ObjectDumpVisitor(this);
		subTagHandlers[33] = new ObjectRecordWriter(this);
		subTagHandlers[34] = new ObjectArrayScanner(this);
		subTagHandlers[35] = new PrimitiveArrayScanner(this, false);
		subTagHandlers[3] = new LongDataVisitor(this);
		subTagHandlers[1] = new SimpleRefVisitor(this);
		subTagHandlers[2] = new WordDataVisitor(this);
		subTagHandlers[7] = new SingleRefVisitor(this);
		subTagHandlers[4] = new ValueRefVisitor(this);
		subTagHandlers[5] = new ArrayRecordVisitor(this);
		subTagHandlers[6] = new ObjectRecordVisitor(this);
		subTagHandlers[8] = new ClassRecordVisitor(this);
		subTagHandlers[255] = new RootRecordVisitor(this);
		subTagHandlers[195] = new PrimitiveArrayScanner(this, true);
		subTagHandlers[254] = new RefAdjuster(this);
		subTagHandlers[142] = new ExtendedRootVisitor(this);
		// A single RefAdjusterNoSkip instance serves all six sub-tags assigned below.
		RefAdjusterNoSkip refAdjusterNoSkip = new RefAdjusterNoSkip(this);
		subTagHandlers[137] = refAdjusterNoSkip;
		subTagHandlers[138] = refAdjusterNoSkip;
		subTagHandlers[139] = refAdjusterNoSkip;
		subTagHandlers[140] = refAdjusterNoSkip;
		subTagHandlers[141] = refAdjusterNoSkip;
		subTagHandlers[144] = refAdjusterNoSkip;

		// The statistics-only property switches to the ParallelHooks implementation; otherwise
		// SerialHooks is used.
		scanner = ConfigProperties.getBoolean("yk.snapshot.stats_only", false) ? new ParallelHooks(this) : new SerialHooks(this);
		PortHolder portHolder = new PortHolder();
		// handleResult returns whether pass one must run and stores in portHolder the progress
		// point where pass one ends and pass two begins.
		boolean firstPass = scanner.handleResult(useHeap, portHolder);
		int port = portHolder.get();
		LongIntMap frameIds = new LongIntMap();
		OidIndex oids;

		// Pass one reports progress from 0 up to port.
		if (firstPass)
		{
			progress.pushRange(0, port);

			OidStorage oidStorage;
			try
			{
				Log.info("pass1: starting");
				oidStorage = firstPass();
				Log.info("pass1: finished");
			}
			catch (IOException e)
			{
				// The file is attached to the exception so the error names the snapshot that
				// failed.
				throw new SnapshotException(file, e);
			}
			finally
			{
				progress.popRange();
			}

			// In a plain file, having only CPU samples is enough: the heap is then not read, and
			// only the call trees are built.
			if (vanilla)
			{
				if (!hasHeapDump && !hasCpuSamples)
				{
					throw new SnapshotException(file, "HPROF snapshot does not contain heap dump nor CPU samples");
				}

				if (!hasHeapDump)
				{
					useHeap = false;
				}
			}
			if (useHeap)
			{
				// The oid index can be finished only after the whole first pass; compression
				// detection needs the complete set of ids.
				oids = oidStorage.finish();
				compressedIds = refDetector.isCompressed(oids);
			}
			else
			{
				// Without a heap, an empty index stands in, so later lookups find nothing.
				oids = new OidIndex(0);
			}
		}
		else
		{
			Log.info("pass1: skipping");

			// Pass one was skipped, so the header supplies the oid count and the pointer size that
			// readHeader would otherwise have given.
			oids = new OidIndex(header.oidCount);
			int pointerSize = header.pointerSize;

			if (pointerSize != 4 && pointerSize != 8)
			{
				throw new UnexpectedValueException(pointerSize);
			}
			bigIds = pointerSize == 8;
		}

		Log.info("hprof_info: big_oids=" + bigIds + " compressed=" + compressedIds + " record_order="
				+ (androidOrder ? "android" : "normal"));

		// Compressed references only exist with 8-byte ids.
		if (compressedIds && !bigIds)
		{
			Asserts.fail();
		}

		// One slot per known object. Without a heap the snapshot still gets a size of 1, since it
		// must exist for pass two.
		HeapSnapshot2 snapshot2 = new HeapSnapshot2(useHeap ? oids.size() : 1, false);

		// Pass two takes progress from port up to 80 when the heap is read, or up to 90 when it is
		// not.
		progress.pushRange(port, useHeap ? 80 : 90);
		WorkQueues q;
		try
		{
			Log.info("pass2: starting");
			q = scanSecondPass(useHeap, snapshot2, oids, frameIds);
			Log.info("pass2: finished");
		}
		finally
		{
			progress.popRange();
		}

		// The CPU-only path: samples become call trees and the constructor returns, leaving
		// bindingLoader null.
		if (!useHeap)
		{
			if (hasCpuSamples)
			{
				// intQueue2 maps trace serials to the sample counts gathered by readCpuSamples.
				q.intQueue2.forEachEntry(new CpuSampleVisitor(this, q, frameIds));
			}
			finishCpuTrees();
			return;
		}

		// The snapshot is sealed before correctReferences reads reference counts and slots.
		snapshot2.seal();
		correctReferences(snapshot2);

		// In a plain file, each thread serial that has a stack trace becomes an out-of-memory
		// marker. The marker holds the call-tree node that vanillaTrace returns for the full
		// trace, or 0 when the trace cannot be built.
		if (vanilla)
		{
			for (int e : q.longArrayQueue.keys())
			{
				int depth = vanillaTrace(frameIds, q, e, 0, true);
				this.target.outOfMemoryMarkers.put(e, new OutOfMemoryMarker(e, depth));
			}
		}

		finishCpuTrees();

		// markSpecialClasses, linkSuperTypes, the keep filter and the size patches all run here.
		postProcess(snapshot2, format, roots);

		// The snapshot is sealed again because post-processing changed references. Classes whose
		// reference slot 1 is still 0 are then added as SYSTEM_CLASS roots.
		snapshot2.seal();
		for (int id : classIndexes(snapshot2))
		{
			if (snapshot2.getRef(id, 1) == 0)
			{
				roots.add(new RootReference(id, GcRootType.SYSTEM_CLASS, null, 0, 0));
			}
		}

		progress.pushRange(81, 99);
		try
		{
			// For a plain file the size comes from the id flags. For the other format, 8-byte
			// pointers give null and 4-byte pointers give the 32-bit size.
			OopsSize oopsSize;
			if (vanilla)
			{
				oopsSize = bigIds ? (compressedIds ? OopsSize._64_BIT_COMPRESSED : OopsSize._64_BIT_FULL)
						: OopsSize._32_BIT;
			}
			else
			{
				oopsSize = header.pointerSize == 8 ? null : OopsSize._32_BIT;
			}
			// The boolean passed here is true when the snapshot recorded allocations or the
			// database holds allocation infos.
			this.bindingLoader = new HeapSnapshot(file, snapshot2, db, classIndexes(snapshot2),
					roots.toArray(new RootReference[0]), snapshot2.allocationsSet
							|| !this.target.allocInfos.isEmpty(),
					oopsSize, toSnapshotArray(), q.intQueue);
		}
		finally
		{
			progress.popRange();
		}
		if (vanilla)
		{
			// Thread records are visited with the finished snapshot, so each thread can resolve
			// its objects.
			q.intQueue.forEachEntry(new ThreadRecordVisitor(this, this.bindingLoader));

			try
			{
				// System properties read from the heap are stored as string-id pairs, starting at
				// pair index 7 and counting up. Any failure is only logged, so the snapshot still
				// opens without them.
				int propIndex = 7;
				for (Map.Entry<String, String> e : VmObjectReader.readSystemProperties(this.bindingLoader).entrySet())
				{
					IntPair ref = db.getIntPairOf(propIndex);
					ref.first = db.getOrAddStringId(e.getKey(), true);
					ref.second = db.getOrAddStringId(e.getValue(), true);
					propIndex++;
				}
			}
			catch (Exception ex)
			{
				Log.error(ex);
			}
		}
	}

	/**
	 * Turns the rows that were read into usable CPU data: it resets caches, rebuilds indexes and
	 * computes method times. The time calculator becomes the config only when samples exist. At
	 * the end, registerFlagger runs.
	 */
	private void finishCpuTrees()
	{
		target.resetCaches();
		// The rows were read straight into the tables: build the indexes a load builds after them
		// (thread-frame lookup, event rows per table, table tree, call statistics, telemetry).
		target.reloadAll();
		MethodTimeCalculator methodTime = new MethodTimeCalculator(target);
		methodTime.compute(null, null);
		if (target.cpuStats.hasSamples())
		{
			target.setConfig(methodTime);
		}
		registerFlagger();
	}

	/**
	 * Hands each out-of-memory marker to an ObjectFlagger bound to this loader.
	 */
	private void registerFlagger()
	{
		target.outOfMemoryMarkers.forEachValue(new ObjectFlagger(this));
	}

	public HeapSnapshot getSnapshot()
	{
		return this.bindingLoader;
	}

	/**
	 * Reads only the first record after the header. It returns the string map when that record has
	 * tag 37 and its version byte is 1. A different tag or version gives null, and so does any
	 * IOException.
	 */
	public static HashMap<String, String> readMetadata(File file)
	{
		try (SnapshotFileReader reader = new SnapshotFileReader(file))
		{
			readHeader(reader);
			int tag = reader.readUnsignedByte();
			// The two 4-byte fields of the record header are skipped; in the HPROF layout they are
			// a time value and the record length.
			reader.getBlockSize();
			reader.getBlockSize();
			if (tag == 37)
			{
				int version = reader.readUnsignedByte();
				return version == 1 ? readStringMap(reader) : null;
			}
			return null;
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * Reads a count, then that many key and value strings. A repeated key keeps the last value
	 * read.
	 */
	private static HashMap<String, String> readStringMap(DataReader diskDataReader)
	{
		HashMap<String, String> map = new HashMap<>();
		int size = diskDataReader.readCount();
		for (int i = 0; i < size; i++)
		{
			String key = diskDataReader.readNonNullString();
			String val = diskDataReader.readNonNullString();
			map.put(key, val);
		}
		return map;
	}

	/**
	 * Scans the whole file once and collects object ids into OidStorage. Along the way it sets
	 * bigIds, hasHeapDump and hasCpuSamples, and sets refDetector to the ScanContext. Records
	 * other than heap dumps and tag 14 are skipped by their length.
	 */
	private OidStorage firstPass() throws IOException
	{
		ProgressTracker progress = ProgressTracker.getCurrent();
		OidStorage storage = new OidStorage(this);

		try (SnapshotFileReader reader = new SnapshotFileReader(file))
		{
			bigIds = readHeader(reader);
			HprofStructureLogger logger = new StandardTagNames();
			ScanContext context = new ScanContext(this, storage);
			// The same ScanContext serves every handler and is kept so the constructor can later
			// ask it about compressed ids.
			refDetector = context;
			int prevTag = -1;
			int prevLen = -1;

			// Each top-level record is one tag byte, a skipped 4-byte field and a 4-byte body
			// length.
			while (reader.getLength() < fileLength)
			{
				progress.setProgress(reader.getLength(), fileLength);
				int tag = reader.readUnsignedByte();
				reader.getBlockSize();
				int len = reader.getBlockSize();

				logger.logRecord(tag, reader.getLength(), len);

				switch (tag)
				{
					case 12:
					case 28:
					{
						// Only the first record with tag 12 is scanned; records with tag 28 are
						// scanned every time.
						if (hasHeapDump && tag == 12)
						{
							Log.info("warning: multiple HEAP_DUMP");
							break;
						}
						hasHeapDump = true;

						// The end of the heap dump body, clamped to fileLength and tolerant of a
						// length that wrapped past 2^32.
						long recordEnd = heapDumpEnd(reader, tag, len);

						ExtendedTagNames stats = new ExtendedTagNames();
						ObjectVisitor[] visitors = subTagHandlers;
						int prevSubTag = -1;
						long prevPos = -1L;
						while (reader.getLength() < recordEnd)
						{
							long statsPos = reader.getLength();
							progress.setProgress(statsPos, fileLength);
							int subTag = reader.readUnsignedByte();
							ObjectVisitor handler = null;
							// readUnsignedByte returns 0 to 255, so the bounds check always passes
							// against the 256-slot table; what matters is whether the slot is
							// null.
							if (0 <= subTag && subTag < visitors.length)
							{
								handler = visitors[subTag];
							}
							if (handler == null)
							{
								throw new SnapshotException(file, "unexpected subTag " + subTag + " at "
										+ Formats.formatInteger(statsPos) + " (previous: " + (prevSubTag) + " at "
										+ Formats.formatInteger(prevPos) + ")");
							}

							// The scanner may stop pass one at a chosen sub-tag. The counters are
							// flushed, and the storage returns holding what was collected so far.
							if (scanner.shouldSkipTag(subTag))
							{
								stats.flushCounts();
								logger.flushCounts();
								return storage;
							}
							stats.logRecord(subTag, -1L, -1);
							handler.dumpData(reader, context);
							// After the first instance or array, a class dump means Android record order.
							context.done |= handler instanceof SizedVisitor;
							prevSubTag = subTag;
							prevPos = statsPos;
						}
						stats.flushCounts();
						break;
					}
					case 14:
					{
						// The first 4-byte value is a flag word, and the bit with value 2 marks
						// that CPU samples follow. A 2-byte value comes after it and is skipped.
						int flags = reader.getBlockSize();
						reader.readUnsignedShort();
						hasCpuSamples = (flags & 2) != 0;
						break;
					}
					default:
						// When a record's length is negative or runs past the data end, the scan
						// stops but keeps everything gathered so far.
						if (!skipRecord(reader, tag, prevTag, len, prevLen))
						{
							logger.flushCounts();
							return storage;
						}
						break;
				}
				prevTag = tag;
				prevLen = len;
			}
			logger.flushCounts();
			return storage;
		}
	}

	/**
	 * Works out where a heap dump body ends. A tag 12 record whose real size is 2^32 bytes or more
	 * has its stored length wrapped. For example, with 5,000,000,000 bytes left, the stored length
	 * is 705,032,704, which equals (int) 5,000,000,000, so the dump runs to fileLength.
	 */
	private long heapDumpEnd(SnapshotFileReader r, int tag, int len)
	{
		if (r == null)
		{
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		if (tag == 12)
		{
			long skip = fileLength - r.getLength();
			// tolerate 2^32 bytes overflow in the length of HEAP_DUMP
			if (skip >= toUnsigned(-1) && (int) skip == len)
			{
				Log.info("warning: HEAP_DUMP length overflow detected: recordLength=" + len + "/"
						+ StringUtils.formatNumber(len) + " left=" + skip + "/" + StringUtils.formatNumber(skip));
				return fileLength;
			}
		}
		return recordEnd(r, len);
	}

	private boolean skipRecord(SnapshotFileReader r, int tag, int prevTag, int len, int prevLen) throws IOException
	{
		if (r == null)
		{
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		// The length is taken as a signed int here, so values of 2^31 or more stop the scan
		// instead of being skipped.
		if (len >= 0 && r.getLength() + len <= fileLength)
		{
			r.seek(len);
		}
		else
		{
			Log.info("warning: reading HPROF stopped:\n" + "  position=" + r.getLength() + " end="
					+ fileLength + "\n" + "  current:  tag = " + tag + "  len=" + formatLength(len) + "\n"
					+ "  previous: tag = " + prevTag + "  len=" + formatLength(prevLen) + "\n");
			return false;
		}
		return true;
	}

	/**
	 * Shows a negative length as its unsigned value followed by the signed value in parentheses,
	 * so a wrapped length such as -1 can be recognised in logs.
	 */
	static String formatLength(int i)
	{
		return i >= 0 ? Formats.formatInteger(i) : Formats.formatInteger(toUnsigned(i)) + " (" + i + ")";
	}

	/**
	 * Releases every ClassSizer through a RecordReleaser and runs finishTasks, exactly once and
	 * only on the creator thread. readPrimitiveArray and the android-order branch of
	 * scanSecondPass call it; in normal order with the heap read, it must have run by the end of
	 * pass two.
	 */
	final void finish()
	{
		if (finished)
		{
			return;
		}

		if (creatorThread != Thread.currentThread())
		{
			Asserts.fail();
		}
		classesById.forEachValue(new RecordReleaser(this));
		for (Runnable task : this.finishTasks)
		{
			task.run();
		}
		this.finishTasks.clear();
		finished = true;
	}

	/**
	 * Treats the stored length as unsigned and clamps the end to fileLength. For example, at
	 * position 100 a length of -1 becomes 4,294,967,295, giving an end of 4,294,967,395, which is
	 * cut down to fileLength.
	 */
	private long recordEnd(SnapshotFileReader r, int len)
	{
		if (r == null)
		{
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		long len2 = toUnsigned(len);
		long recordEnd = r.getLength() + len2;
		// clamp records that run past the end of the file
		if (recordEnd > this.fileLength)
		{
			recordEnd = this.fileLength;
		}
		return recordEnd;
	}

	/**
	 * Reads the int's bits as an unsigned 32-bit value; -1 gives 4,294,967,295.
	 */
	private static long toUnsigned(int i)
	{
		return i & 0xffffffffL;
	}

	/**
	 * Rejects a count that is negative or whose elements could not fit in the bytes left. For
	 * example, 10 ids of 8 bytes need 80 bytes, so with 50 bytes left the file is reported as
	 * corrupt. The product is computed as a long, so large counts cannot overflow.
	 */
	private int checkedCount(SnapshotFileReader reader, int count, int elementSize)
	{
		if (count < 0 || (long) count * elementSize > this.fileLength - reader.getLength())
		{
			Log.info("error: invalid element count " + count + " at " + reader.getLength());
			throw newCorruptFileException();
		}
		return count;
	}

	/**
	 * Looks up a string id and falls back to defaultName when it is unknown; callers build the
	 * fallback from the id itself.
	 */
	String nameOrId(long id, String defaultName)
	{
		if (defaultName == null)
		{
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}

		String name = this.stringTable.get(id, defaultName);
		if (name == null)
		{
			throw new IllegalStateException("Method must not return null");
		}
		return name;
	}

	/**
	 * Reads an id of the file's width. getOffset reads the 8-byte form and getBlockSize the 4-byte
	 * form, matching readHeader, which reads the id size with the latter and the ignored 8-byte
	 * field with the former.
	 */
	long readId(SnapshotSink reader)
	{
		if (reader == null)
		{
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		return this.bigIds ? reader.getOffset() : reader.getBlockSize();
	}

	/**
	 * Moves past one id of the current width without decoding it.
	 */
	void skipId(SnapshotFileReader reader) throws IOException
	{
		if (reader == null)
		{
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		reader.seek(idSize());
	}

	/**
	 * Reads or skips a 4-byte field; the helpers exist to name what the caller expects.
	 */
	static int readInt(SnapshotFileReader reader)
	{
		if (reader == null)
		{
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		return reader.getBlockSize();
	}

	static void skipInt(SnapshotFileReader reader)
	{
		if (reader == null)
		{
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		reader.getBlockSize();
	}

	/**
	 * Second full scan over the records. Strings, classes, frames, traces, thread starts and CPU
	 * samples are decoded into the tables and WorkQueues. Heap sub-records go to each handler's
	 * markRefs, and record 37 blocks are read in place. After the scan, the heap reader is started
	 * and finished, the pending tasks and references are applied, and the queues are returned.
	 */
	private WorkQueues scanSecondPass(final boolean readDump, final HeapSnapshot2 snapshot, final OidIndex oids,
									  final LongIntMap frameIds) throws IOException
	{
		if (snapshot == null)
		{
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}

		if (frameIds == null)
		{
			throw new IllegalArgumentException("Parameter 4 must not be null");
		}

		ProgressTracker progress = ProgressTracker.getCurrent();

		final WorkQueues q = new WorkQueues();

		// Maps each distinct method description to its frame index and is shared by every frame
		// record of the file.
		CountingMap<HprofMethod> internedFrames = new CountingMap<>();

		try (final SnapshotFileReader reader = new SnapshotFileReader(file))
		{
			readHeader(reader);
			// Indexed by the primitive type codes below. readClassRecord stores the oid index of
			// each primitive array class here, and the heap reader looks them up.
			int[] primitiveArrayClasses = new int[256];
			CountingMap<String> primitiveArrayNames = new CountingMap<>();
			// Both the Java spelling and the descriptor spelling map to the same type code, so
			// either name in the file is recognised.
			primitiveArrayNames.put("boolean[]", 4);
			primitiveArrayNames.put("byte[]", 8);
			primitiveArrayNames.put("char[]", 5);
			primitiveArrayNames.put("double[]", 7);
			primitiveArrayNames.put("float[]", 6);
			primitiveArrayNames.put("int[]", 10);
			primitiveArrayNames.put("long[]", 11);
			primitiveArrayNames.put("short[]", 9);
			primitiveArrayNames.put("[Z", 4);
			primitiveArrayNames.put("[B", 8);
			primitiveArrayNames.put("[C", 5);
			primitiveArrayNames.put("[D", 7);
			primitiveArrayNames.put("[F", 6);
			primitiveArrayNames.put("[I", 10);
			primitiveArrayNames.put("[J", 11);
			primitiveArrayNames.put("[S", 9);
			boolean heapDump = false;

			// Shared by PassState and the heap reader so that long sub-record scans can report
			// progress themselves.
			final Runnable progressTask = new Runnable()
			{
				@Override
				public void run()
				{
					progress.setProgress(reader.getLength(), HprofSnapshotLoader.this.fileLength);
				}
			};
			PassState passState = new PassState(this, snapshot, oids, progressTask, q, frameIds);
			// Created before the loop so that the finally block can start it whatever happens
			// during the scan.
			this.heapReader = this.scanner.newRecordReader(reader, snapshot, oids, primitiveArrayClasses,
					progressTask, readDump, this.vanilla);

			int prevTag = -1;
			int prevLen = -1;
			records:
			while (reader.getLength() < this.fileLength)
			{
				progress.setProgress(reader.getLength(), this.fileLength);
				int tag = reader.readUnsignedByte();
				// When neither the heap nor CPU samples are needed, only record 37 is read, and
				// the first other record ends the scan. That return still runs the finally block
				// but skips onStart and the checks after the loop.
				if (readDump || this.hasCpuSamples || tag == 37)
				{
					reader.getBlockSize();

					int len = reader.getBlockSize();

					switch (tag)
					{
						case 1:
							readUtf8(reader, len);
							break;
						case 2:
							readClassRecord(reader, oids, primitiveArrayClasses, primitiveArrayNames);
							break;
						case 4:
							readFrame(reader, q, internedFrames);
							break;
						case 5:
							readTrace(reader, q);
							break;
						case 10:
							readStartThread(reader);
							break;
						case 12:
						case 28:
						{
							// Same rule as in pass one: only the first tag 12 record is read,
							// while tag 28 records are all read.
							if (heapDump && tag == 12)
							{
								Log.info("warning: multiple HEAP_DUMP");
								break;
							}
							heapDump = true;

							long recordEnd = heapDumpEnd(reader, tag, len);

							ObjectVisitor[] visitors = subTagHandlers;

							while (reader.getLength() < recordEnd)
							{
								progress.setProgress(reader.getLength(), this.fileLength);

								int subTag = reader.readUnsignedByte();
								ObjectVisitor handler = null;
								if (0 <= subTag && subTag < visitors.length)
								{
									handler = visitors[subTag];
								}

								if (handler == null)
								{
									throw new IOException("Unexpected subTag: " + subTag);
								}

								// In this pass, handlers record references through PassState
								// instead of collecting ids.
								handler.markRefs(reader, passState);
							}
							break;
						}
						case 13:
							readCpuSamples(reader, q);
							break;
						case 37:
						{
							long recordEnd = recordEnd(reader, len);
							int tablesVersion = this.target.getSnapshotFormatVersion();
							// Stays -1 until the first table block is read, which keeps the
							// unknown-length loop from running on before any table has been seen.
							int currentTablesVersion = -1;

							// A length of -1 means the record length is unknown. Reading then goes
							// on past recordEnd while at least one table block has been seen and
							// its table id is still below the last table id of the snapshot's
							// version (SnapshotHeader.getIdSize).
							while (reader.getLength() < recordEnd || (len == -1 && currentTablesVersion != -1 && currentTablesVersion < tablesVersion))
							{
								int subTag = reader.readUnsignedByte();
								switch (subTag)
								{
									case 1:
										readStringMap(reader);
										break;
									case 2:
										// A table block carries its table id, then the rows that
										// readTableRows takes from the reader.
										currentTablesVersion = reader.getBlockSize();
										this.target.readTableRows(reader, currentTablesVersion);
										progress.setProgress(reader.getLength(), this.fileLength);
										break;
									case 3:
										readTableDef(reader);
										break;
									case 5:
										readClassNames(reader, snapshot, oids);
										break;
									case 6:
										readClassInfo(reader, snapshot);
										break;
									case 8:
										readPrimitiveArray(reader, snapshot, oids);
										break;
									case 9:
										readRootRef(reader, oids);
										break;
									default:
										// Unlike top-level records, an unknown sub-record in
										// record 37 cannot be skipped, because it carries no
										// length.
										throw new SnapshotException(file, "unexpected RID:" + subTag);
								}
							}

							break;
						}
						default:
							// The labelled break ends the whole scan, not only the switch.
							if (!skipRecord(reader, tag, prevTag, len, prevLen))
								break records;
							break;
					}
					prevTag = tag;
					prevLen = len;
				}
				else
				{
					return q;
				}
			}
		}
		finally
		{
			// The heap reader is started whenever it was created, even after an exception or the
			// early return above.
			if (this.heapReader != null)
			{
				this.heapReader.start();
			}
		}
		this.scanner.onStart();
		// In android order, finish has not run during the scan, so it runs here, followed by the
		// tasks queued while waiting for it.
		if (this.androidOrder)
		{
			if (!this.vanilla)
			{
				Asserts.fail();
			}
			if (finished)
			{
				Asserts.fail();
			}
			finish();
			for (Runnable task : this.pendingTasks)
			{
				task.run();
			}
			this.pendingTasks.clear();
		}
		else if (readDump)
		{
			// A non-plain file whose heap was read must have contained sub-record 6 or 8; without
			// either, it is treated as written only in part.
			if (!this.vanilla && !this.hasHeapExtras)
			{
				throw new CleanupException("The snapshot cannot be opened because it has not been written in full.\n"
						+ "\n"
						+ "Possible reasons:\n"
						+ "- The profiled application terminated during the snapshot capture\n"
						+ "- There was not enough disk space to write the snapshot file\n"
						+ "- The snapshot is still being written");
			}
			// In normal order, finish must already have been called by readPrimitiveArray, and
			// nothing may be left queued.
			if (!this.finished)
			{
				Asserts.fail();
			}
			if (!this.pendingTasks.isEmpty())
			{
				Asserts.fail();
			}
		}
		this.heapReader.finish();
		// Each pending set is applied only now, once its source's class descriptor exists in the
		// snapshot.
		for (ReferenceSet referenceSet : this.pendingReferences)
		{
			int src = referenceSet.skipValue;
			if (snapshot.getClassDescriptor(src) == null)
			{
				Asserts.fail();
			}
			referenceSet.collect(snapshot);
		}
		this.pendingReferences.clear();
		return q;
	}

	/**
	 * Reads the thread serial, the thread object id, a skipped 4-byte field, the thread name id,
	 * the group name id and a skipped id. The thread is stored under its serial, and names that
	 * cannot be resolved become "unknown <id>".
	 */
	private void readStartThread(SnapshotFileReader reader) throws IOException
	{
		if (reader == null)
		{
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		int serialNumber = reader.getBlockSize();
		long threadId = readId(reader);
		skipInt(reader);
		long name = readId(reader);
		long group = readId(reader);
		skipId(reader);

		String nameS = nameOrId(name, "unknown " + name);
		String groupS = nameOrId(group, "unknown " + group);

		this.target.setThreadRecord(serialNumber, this.target.getOrAddStringId(nameS, true),
				this.target.getOrAddStringId(groupS, true), 0, serialNumber, threadId, 0, 0L, 0L);
	}

	/**
	 * Reads the trace serial, the thread serial and a frame count, then that many frame ids. The
	 * count is checked against the bytes left at one id width per frame. Traces with a thread go
	 * into longArrayQueue keyed by thread serial, and traces without one go into longArrayQueue2
	 * keyed by trace serial.
	 */
	private void readTrace(SnapshotFileReader reader, final WorkQueues q)
	{
		if (reader == null)
		{
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		if (q == null)
		{
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}

		int serialNumber = readInt(reader);
		int threadSerial = reader.getBlockSize();
		int frames = checkedCount(reader, reader.getBlockSize(), idSize());

		// An empty trace is dropped and stored under neither key.
		if (frames == 0)
		{
			return;
		}

		long[] estimate = new long[frames];
		int i = 0;
		while (i < frames)
		{
			estimate[i++] = readId(reader);
		}

		if (threadSerial == 0)
		{
			q.longArrayQueue2.put(serialNumber, estimate);
		}
		else
		{
			q.longArrayQueue.put(threadSerial, estimate);
		}
	}

	/**
	 * Reads the frame id, then ids for the method name, signature and source file, then the class
	 * serial and the line number. The class is found through classSerials and classesById, so its
	 * load record must come first. The frame id is then mapped to an ObjectNode holding the
	 * interned method index and the line.
	 */
	private void readFrame(SnapshotFileReader reader, WorkQueues q, CountingMap<HprofMethod> internedFrames)
	{
		if (reader == null)
		{
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		if (q == null)
		{
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}

		if (internedFrames == null)
		{
			throw new IllegalArgumentException("Parameter 3 must not be null");
		}

		long frameId = readId(reader);
		long methodId = readId(reader);
		long signature = readId(reader);
		long source = readId(reader);
		int serialNumber = reader.getBlockSize();
		int lineNumber = reader.getBlockSize();

		long classOid = this.classSerials.get(serialNumber);
		ClassSizer info = this.classesById.get(classOid);

		// The synthetic "<<own>>" method is interned once, before the first real frame, so it
		// takes the first frame index.
		if (this.ownFrameIndex == 0)
		{
			this.ownFrameIndex = internFrame(internedFrames, "own", "<<own>>", "()V", "void");
		}

		// Slashes in the class name become dots. An unknown class gets "<Unknown serial>", and a
		// source id of 0 gives a null source file.
		int frameIndex = internFrame(internedFrames, info != null ? info.className.replace('/', '.') : "<Unknown "
				+ serialNumber + ">", this.nameOrId(methodId, "unknown" + methodId), this.nameOrId(signature, "()V"), source != 0L ? nameOrId(source, "") : null);
		q.nodes.put(frameId, new ObjectNode(frameIndex, lineNumber));
	}

	/**
	 * Reads the total sample count and the number of traces, then a sample count and trace serial
	 * for each trace. Negative counts are raised to 0 before they are added under their trace
	 * serial.
	 */
	private void readCpuSamples(SnapshotFileReader reader, WorkQueues q)
	{
		if (reader == null)
		{
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		if (q == null)
		{
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}

		int totalSamples = reader.getBlockSize();
		int traceCount = reader.getBlockSize();
		Log.info("hprof with CPU samples; totalSampleCount=" + totalSamples + " traceCount=" + traceCount);
		for (int i = 0; i < traceCount; i++)
		{
			int samples = reader.getBlockSize();
			samples = Math.max(samples, 0);
			int traceSerial = reader.getBlockSize();
			q.intQueue2.add(traceSerial, samples);
		}
	}

	/**
	 * Reads the class serial, the class object id, a skipped 4-byte field and the name string id.
	 * The class is registered under both its id and its serial, and primitive array classes are
	 * also recorded by type code.
	 */
	private void readClassRecord(SnapshotFileReader reader, OidIndex oids, int[] primitiveArrayClasses,
			CountingMap<String> primitiveArrayNames)
	{
		if (reader == null)
		{
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		if (oids == null)
		{
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}

		if (primitiveArrayClasses == null)
		{
			throw new IllegalArgumentException("Parameter 3 must not be null");
		}

		if (primitiveArrayNames == null)
		{
			throw new IllegalArgumentException("Parameter 4 must not be null");
		}

		int serialNumber = reader.getBlockSize();
		long classId = readId(reader);
		skipInt(reader);
		long classNameStringId = readId(reader);
		String className = stringTable.get(classNameStringId, "<Unknown " + serialNumber + ">");

		// The ClassSizer keeps the name as it appears in the file, and frames convert its slashes
		// later.
		classesById.put(classId, new ClassSizer(this, className));
		this.classSerials.put(serialNumber, classId);

		// A name that is not a primitive array gives 0 from the map, so only the 16 listed
		// spellings take this branch.
		int primType = primitiveArrayNames.get(className);
		if (primType != 0)
		{
			// A second definition of the same primitive array class is logged and then replaces
			// the first.
			if (primitiveArrayClasses[primType] != 0)
			{
				Log.info("warning: redefinition of primitive array class " + className);
			}
			primitiveArrayClasses[primType] = oids.indexOf(classId);
		}
	}

	/**
	 * A string record's body is its id followed by the UTF-8 bytes. With a body length of 20 and
	 * 8-byte ids, for example, 12 bytes of text are read.
	 */
	private void readUtf8(SnapshotFileReader reader, int len) throws IOException
	{
		if (reader == null)
		{
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		long stringId = readId(reader);
		int length = checkedCount(reader, len - idSize(), 1);
		// copyBuffer grows only when needed and is reused by the next record.
		if (this.copyBuffer.length < length)
		{
			this.copyBuffer = new byte[length];
		}
		reader.write(this.copyBuffer, length);
		this.stringTable.put(stringId, new String(this.copyBuffer, 0, length, ProfilerConfig.UTF8_CHARSET));
	}

	// record 37, sub-record 6
	private void readClassInfo(SnapshotFileReader reader, HeapSnapshot2 snapshot)
	{
		if (reader == null)
		{
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		if (snapshot == null)
		{
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}

		// Reads an 8-byte name id whatever bigIds says, then a type string and a count of 8-byte
		// values. Each nonzero value is stored against the key. An empty type string is replaced
		// by lookupName's "ID=… (name unknown)".
		long name = reader.getOffset();
		String type = reader.readNonNullString();
		AppDomainKey key = new AppDomainKey(lookupName(type, name), name);
		for (int count = reader.getBlockSize(), i = 0; i < count; i++)
		{
			long value = reader.getOffset();
			if (value != 0L)
			{
				snapshot.putStackTrace(value, key);
			}
		}
		// Seeing this sub-record shows that the file's extra heap data was written.
		this.hasHeapExtras = true;
	}

	// record 37, sub-record 5
	private void readClassNames(SnapshotFileReader reader, HeapSnapshot2 snapshot, OidIndex oids)
	{
		if (reader == null)
		{
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		if (snapshot == null)
		{
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}

		if (oids == null)
		{
			throw new IllegalArgumentException("Parameter 3 must not be null");
		}

		// Reads an 8-byte name id, the name string and a count of ids whose width follows bigIds.
		// Each id found in the oid index is tagged with the resulting key; ids outside the index
		// map to 0 and are skipped.
		long value = reader.getOffset();
		String name = reader.readNonNullString();
		FileKey className = new FileKey(lookupName(name, value), value);
		int count = reader.getBlockSize();
		for (int i = 0; i < count; i++)
		{
			int oidIndex = oids.indexOf(readId(reader));
			if (oidIndex != 0)
			{
				snapshot.putFrame(oidIndex, className);
			}
		}
	}

	// record 37, sub-record 9
	private void readRootRef(SnapshotFileReader reader, OidIndex oids)
	{
		if (reader == null)
		{
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		if (oids == null)
		{
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}

		// Reads the source object's id and a count, then pairs of a skipped 4-byte field and a
		// target id. Each target is mapped to its oid index.
		int rootIndex = oids.indexOf(readId(reader));
		int count = reader.getBlockSize();
		ReferenceSet referenceSet = new ReferenceSet(rootIndex);

		for (int i = 0; i < count; i++)
		{
			reader.getBlockSize();
			referenceSet.add(oids.indexOf(readId(reader)));
		}
		// Only non-empty sets are queued, and they are applied after the heap reader finishes.
		if (!referenceSet.values.isEmpty())
		{
			this.pendingReferences.add(referenceSet);
		}
	}

	// record 37, sub-record 8
	private void readPrimitiveArray(SnapshotFileReader reader, HeapSnapshot2 snapshot, OidIndex oids)
	{
		if (reader == null)
		{
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		if (snapshot == null)
		{
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}

		if (oids == null)
		{
			throw new IllegalArgumentException("Parameter 3 must not be null");
		}

		// The first such sub-record triggers finish; later calls return at once because of the
		// finished flag.
		finish();
		// Reads the class's id and a checked count, then that many ids, each mapped to its oid
		// index.
		int index = oids.indexOf(readId(reader));
		int count = checkedCount(reader, reader.getBlockSize(), idSize());
		int[] values = new int[count];
		for (int i = 0; i < count; i++)
		{
			values[i] = oids.indexOf(readId(reader));
		}
		// The target must already exist as a class descriptor of kind 0.
		ClassDescriptor classDescriptor = snapshot.getClassDescriptor(index);
		if (classDescriptor == null)
		{
			Asserts.fail();
		}
		if (classDescriptor.getKind() != 0)
		{
			Asserts.fail();
		}
		classDescriptor.setReferenceIndexes(values);
		this.hasHeapExtras = true;
	}

	// record 37, sub-record 3
	private void readTableDef(SnapshotFileReader reader)
	{
		if (reader == null)
		{
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		// The table id must be valid and not already defined; either failure ends the load.
		int tableId = reader.getBlockSize();
		String name = reader.readNonNullString();
		if (!SnapshotDatabase.isValidTableIndex(tableId))
		{
			throw new SnapshotException(this.file, "invalid table index: " + tableId);
		}
		if (this.target.getTableOrNull(tableId) != null)
		{
			throw new SnapshotException(this.file, "redefinition of table " + tableId);
		}
		this.target.addTable(tableId, name);
	}

	/**
	 * Gives each distinct method a stable index starting at 1, since a CountingMap returns 0 for
	 * an absent key. For example, the third distinct method gets index 3. On first sight, it also
	 * writes the method record, storing 0 for a missing source file.
	 */
	private int internFrame(CountingMap<HprofMethod> internedFrames, String className, String methodName,
							String signature, String source)
	{
		HprofMethod method = new HprofMethod(className, methodName, signature, source);
		int frameIndex = internedFrames.get(method);
		if (frameIndex == 0)
		{
			frameIndex = internedFrames.size() + 1;
			this.target.setMethodRecord(frameIndex, this.target.getOrAddStringId(method.className, true),
					this.target.getOrAddStringId(method.name, true), this.target.getOrAddStringId(method.signature, true), 0, method.sourceFile != null ? this.target.getOrAddStringId(method.sourceFile, true) : 0, 0);
			internedFrames.put(method, frameIndex);
		}
		return frameIndex;
	}

	/**
	 * Writes one instance into the recorder: its array-like slot count, its references, a marker
	 * built from its primitive fields, and a checksum of those fields. The layout comes from the
	 * class's ClassSizer. When the class is unknown, the recorder's own map is tried, and failing
	 * that a FakeClass entry is created and cached there.
	 */
	final void dumpInstance(HeapRecorder recorder, OidIndex oids, int flags, byte[] fieldValues, int pos, int allocTime,
							int objectIndex, long classId, int generation, long allocTimeNs, Checksum checksum)
	{
		if (recorder == null)
		{
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		if (oids == null)
		{
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}

		if (checksum == null)
		{
			throw new IllegalArgumentException("Parameter 11 must not be null");
		}

		ClassSizer classSizer = this.classesById.get(classId);

		// Index 0 means the object is not in the oid index, which the code treats as a corrupt
		// file.
		if (objectIndex == 0)
		{
			Log.info("error: dumpInstance: index is 0; " + "classOid=" + classId + " classInfo="
					+ (classSizer == null ? "null" : classSizer.className));
			throw newCorruptFileException();
		}

		if (classSizer == null)
		{
			classSizer = recorder.classSizers.get(classId);

			if (classSizer == null)
			{
				Log.info("warning: creating fake class: classOid=" + StringUtils.formatNumber(classId) + " obj="
						+ objectIndex);

				classSizer = new ClassSizer(this, "FakeClass_" + StringUtils.formatNumber(classId));
				classSizer.computeSize();

				recorder.classSizers.put(classId, classSizer);
			}
		}

		// arrayLikeCount is the number of reference slots the object gets; reference fields fill
		// them from the top down.
		int arrayLen = classSizer.arrayLikeCount;
		recorder.addArray(objectIndex, generation, allocTime, flags, arrayLen);

		// The checksum is shared across calls, so it must be reset for each object.
		checksum.reset();

		boolean hasNonZeroData = false;
		int zeroRef = 0;
		long firstField = 0L;
		int firstSize = 0;

		int count = classSizer.directRefs.size();
		int start = pos;
		// The lists in classSizer are walked from their last entry to their first.
		for (int i = 0; i < count; i++)
		{
			int refType = classSizer.refOffsets.get(count - i - 1);
			// The record holds the class's own fields first, then its superclass's: each field is
			// read at its offset in the record, as primitive field reads find it later.
			pos = start + classSizer.extraOffsets.get(count - i - 1);

			// A type code other than 2 marks a primitive field. Its bytes go into the checksum,
			// and the first such value is kept.
			if (refType != 2)
			{
				int fieldSize = valueSize(refType);
				checksum.update(fieldValues, pos, fieldSize);
				if (!hasNonZeroData)
				{
					hasNonZeroData = ArrayUtil.containsNonZero(fieldValues, pos, pos + fieldSize);
				}
				if (firstSize == 0)
				{
					firstField = ObjectSet.readValueAt(fieldValues, pos, pos + fieldSize);
				}
				pos += fieldSize;
				firstSize++;
			}
			else
			{
				// Reference slots are filled from the highest down. For example, with arrayLen 3,
				// the first reference read goes to slot 3, the next to slot 2 and the last to slot
				// 1.
				int current = arrayLen - zeroRef - 1;
				zeroRef++;
				long ref;
				if (this.bigIds)
				{
					// The id is decoded big-endian, with 8 bytes when ids are wide and 4 bytes
					// otherwise.
					ref = (long) (fieldValues[pos]) << 56 | ((long) (fieldValues[pos + 1] & 0xff) << 48) | ((long) (fieldValues[pos + 2] & 0xff) << 40) | ((long) (fieldValues[pos + 3] & 0xff) << 32) | ((long) (fieldValues[pos + 4] & 0xff) << 24) | ((fieldValues[pos + 5] & 0xff) << 16) | ((fieldValues[pos + 6] & 0xff) << 8) | (fieldValues[pos + 7] & 0xff);
					pos += 8;
				}
				else
				{
					ref = (fieldValues[pos] << 24) | ((fieldValues[pos + 1] & 0xff) << 16) | ((fieldValues[pos + 2] & 0xff) << 8) | (fieldValues[pos + 3] & 0xff);
					pos += 4;
				}
				// Ids outside the oid index, including null references, map to 0 and leave their
				// slot empty.
				int oidIndex = oids.indexOf(ref);
				if (oidIndex != 0)
				{
					int src = objectIndex;
					int target = oidIndex;
					if (current < 0)
					{
						throw new SnapshotException(this.file, "negative index: " + current + " src: " + src + " target: "
								+ target);
					}
					// Objects the recorder excludes keep empty reference slots.
					if (!recorder.isExcluded(src))
					{
						recorder.addRef(src, target, 1 + current);
					}
				}
			}
		}

		// The marker is written only when some primitive field is nonzero. An object with exactly
		// one primitive field holding a positive value stores that value negated: an int field of
		// 42, for example, gives -42. Otherwise the allocation time in nanoseconds is stored.
		if (hasNonZeroData)
		{
			if (firstSize == 1 && firstField > 0L)
			{
				recorder.addPrimitive(objectIndex, -firstField);
			}
			else
			{
				recorder.addPrimitive(objectIndex, allocTimeNs);
			}
		}

		// The checksum covers only the primitive field bytes and is stored truncated to an int.
		recorder.addCrc(objectIndex, (int) checksum.getValue());
	}

	private void dumpObjectArray(HeapRecorder recorder, OidIndex oids, int flags, byte[] fieldValues, int pos,
								 int allocTime, int objectIndex, int generation, long allocTimeNs, Checksum checksum)
	{
		if (recorder == null)
		{
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		if (checksum == null)
		{
			throw new IllegalArgumentException("Parameter 10 must not be null");
		}

		Asserts.fail();

		if (!this.bigIds)
		{
			Asserts.fail();
		}

		ClassDescriptor descriptor = recorder.getObject(generation);
		checksum.reset();

		int start = pos;
		boolean hasNonZeroData = false;
		long firstField = 0L;

		int count = descriptor.getInstanceFieldCount();
		for (int i = 0; i < count; i++)
		{
			int len = JavaTypes.sizeOf(descriptor.getFieldType(i));
			if (!hasNonZeroData)
			{
				hasNonZeroData = ArrayUtil.containsNonZero(fieldValues, pos, pos + len);
			}
			if (i == 0)
			{
				firstField = ObjectSet.readValueAt(fieldValues, pos, pos + len);
			}
			pos += len;
		}

		checksum.update(fieldValues, start, pos - start);

		if (hasNonZeroData)
		{
			if (count == 1 && firstField > 0L)
			{
				recorder.addPrimitive(objectIndex, -firstField);
			}
			else
			{
				recorder.addPrimitive(objectIndex, allocTimeNs);
			}
		}
		int refsCount = descriptor.getRefFieldCount();
		recorder.addArray(objectIndex, generation, allocTime, flags, refsCount);
		for (int i = 0; i < refsCount; i++)
		{
			long ref = ((long) fieldValues[pos] << 56) |
					((long) (fieldValues[pos + 1] & 0xFF) << 48) |
					((long) (fieldValues[pos + 2] & 0xFF) << 40) |
					((long) (fieldValues[pos + 3] & 0xFF) << 32) |
					((long) (fieldValues[pos + 4] & 0xFF) << 24) |
					((fieldValues[pos + 5] & 0xFF) << 16) |
					((fieldValues[pos + 6] & 0xFF) << 8) |
					((fieldValues[pos + 7] & 0xFF));
			pos += 8;
			int oidIndex = oids.indexOf(ref);
			if (oidIndex != 0)
			{
				recorder.addRef(objectIndex, oidIndex, 1 + i);
			}
		}

		recorder.addCrc(objectIndex, (int) checksum.getValue());
	}

	/**
	 * Returns one more than the class index of the first range that holds the address, with each
	 * range half-open.
	 */
	private int classIndexOf(long arrayOid)
	{
		for (AddressRange range : this.addressRanges)
		{
			if (range.start <= arrayOid && arrayOid < range.end)
			{
				return range.classIndex + 1;
			}
		}

		return 5;
	}

	/**
	 * Reads the 18-byte header string and its NUL terminator, then the 4-byte id size, which must
	 * be 4 or 8, then an ignored 8-byte field. It returns true for 8-byte ids and leaves the
	 * reader at the first record.
	 */
	private static boolean readHeader(SnapshotFileReader reader) throws IOException
	{
		if (reader == null)
		{
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		// read the version header
		byte[] version = new byte[18];
		reader.write(version, version.length);

		// read the final NUL terminator of the version header
		reader.readUnsignedByte();
		int idSize = reader.getBlockSize();
		if (idSize != 4 && idSize != 8)
		{
			throw new IOException("Bad HPROF file: unexpected ID size " + idSize);
		}

		// In the HPROF layout this 8-byte field is the dump's time value, which the load does not
		// use.
		reader.getOffset(); // ignored

		boolean wide = idSize == 8;
		return wide;
	}

	/**
	 * Builds the call-tree path for a thread's stack trace. It returns 0 when the thread has no
	 * trace.
	 */
	int vanillaTrace(LongIntMap frameIds, WorkQueues q, int serial, int actualLength, boolean wantLeaf)
	{
		if (frameIds == null)
		{
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		if (q == null)
		{
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}

		long[] frames = q.longArrayQueue.get(serial);
		if (frames == null)
		{
			return 0;
		}

		return buildTrace(frameIds, q, frames, actualLength, wantLeaf);
	}

	/**
	 * Turns a list of frame ids into a path in the call tree below row 0 and returns the node
	 * reached. The array is read from its last entry back to index actualLength, so entries before
	 * actualLength are dropped. For example, with 5 frames and actualLength 2, nodes are built
	 * from frames[4], frames[3] and frames[2]. It returns 0 when actualLength is out of range or
	 * any frame is unknown.
	 */
	int buildTrace(LongIntMap frameIds, WorkQueues q, long[] frames, int actualLength, boolean wantLeaf)
	{
		if (frameIds == null)
		{
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		if (q == null)
		{
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}

		if (frames == null)
		{
			throw new IllegalArgumentException("Parameter 3 must not be null");
		}

		// An actualLength equal to the frame count would leave no frames, so it is rejected here
		// along with negative values.
		if (actualLength < 0 || actualLength >= frames.length)
		{
			return 0;
		}

		ObjectNode[] nodes = new ObjectNode[frames.length - actualLength];
		int i = 0;
		while (i < nodes.length)
		{
			// A frame with no node (no frame record was read for it) abandons the whole trace, so
			// no partial path is added.
			long frameId = frames[frames.length - i - 1];
			ObjectNode mal = q.nodes.get(frameId);
			if (mal == null)
			{
				Log.info("warning: vanilla HPROF: no MAL for frame=" + frameId);
				return 0;
			}
			nodes[i] = mal;
			i++;
		}

		if (nodes.length == 0)
		{
			return 0;
		}

		// The root frame, row 0, is made once; later traces merge under it.
		if (this.target.getTableRowCount() == 0)
			this.target.addFrame(0);

		// Each node descends from the previous one. findOrAddChild reuses an existing child, so
		// traces that share a prefix share their tree path.
		int parent = 0;
		for (int index = 0; index < nodes.length; index++)
		{
			ObjectNode mal = nodes[index];
			// Each node is interned with the previous node's depth value, and the first node uses
			// 0.
			int nodeId = this.target.internMethodId(frameIds, mal.frameId, index == 0 ? 0 : nodes[index - 1].depth);
			parent = TreeMerger.findOrAddChild(this.target, parent, nodeId);
		}

		// When no leaf is wanted, the node of the last real frame is returned.
		if (!wantLeaf)
		{
			return parent;
		}

		// A positive depth on the last node adds one more "<<own>>" child carrying that value.
		int leafDepth = nodes[nodes.length - 1].depth;

		if (leafDepth > 0)
		{
			int nodeId = this.target.internMethodId(frameIds, this.ownFrameIndex, leafDepth);
			parent = TreeMerger.findOrAddChild(this.target, parent, nodeId);
		}
		return parent;
	}

	/**
	 * Builds the shared corrupt-file error; plain files get an extra hint line about their
	 * possible origin.
	 */
	final SnapshotException newCorruptFileException()
	{
		return new SnapshotException(this.file, "Snapshot file contains incorrect records and cannot be opened.\n"
				+ (this.vanilla ? "Perhaps it was created by Java 5 or older.\n" : "") + "Please send log files from "
				+ new File(ProfilerConfig.yjpDir, "log") + " to support@profiler.example");
	}

	/**
	 * Rounds up to a multiple of 8: 13 gives 16, while 16 stays 16.
	 */
	private static long align8(long value)
	{
		return value % 8L == 0L ? value : value / 8L * 8L + 8L;
	}

	/**
	 * Static forwarders that let other classes reach the loader's id, skip and root helpers.
	 */
	static long readId(HprofSnapshotLoader loader, SnapshotSink reader)
	{
		return loader.readId(reader);
	}

	static void skipId(HprofSnapshotLoader loader, SnapshotFileReader reader) throws IOException
	{
		loader.skipId(reader);
	}

	static void addRoot(HprofSnapshotLoader loader, int objectIndex, GcRootType rootType, int threadSerial, int extraValue)
	{
		loader.addRoot(objectIndex, rootType, threadSerial, extraValue);
	}

	long readObjectId(SnapshotSink reader)
	{
		return readId(reader);
	}

	void skipObjectId(SnapshotFileReader reader) throws IOException
	{
		skipId(reader);
	}

	/**
	 * Skips a 4-byte stack trace serial number.
	 */
	static void skipSerialNumber(SnapshotFileReader reader)
	{
		reader.getBlockSize();
	}

	/**
	 * Rounds up to the 8-byte object alignment, e.g. 36 gives 40.
	 */
	static long alignSize(long size)
	{
		return (size + 7) & ~7L;
	}

	/**
	 * Sizes beyond int range are kept as Integer.MAX_VALUE, as the size tables hold ints.
	 */
	static long storedSize(long size)
	{
		return Math.min(size, Integer.MAX_VALUE);
	}

	/**
	 * Object header size in bytes: 16 with full 8-byte ids, 12 with compressed ids, and 8 with
	 * 4-byte ids.
	 */
	final int objectHeaderSize()
	{
		return this.bigIds ? compressedIds ? 12 : 16 : 8;
	}

	/**
	 * Stores an object's raw id only for plain files, and only when
	 * HeapSnapshot.OBJECT_IDS_ENABLED is set.
	 */
	void processScriptData(HeapRecorder recorder, int objectIndex, long objectId)
	{
		if (recorder == null)
		{
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		if (!this.vanilla || !HeapSnapshot.OBJECT_IDS_ENABLED)
		{
			return;
		}
		// 4-byte ids are masked to their unsigned value, so an id read as -1 is stored as
		// 4,294,967,295.
		recorder.addObjectId(objectIndex, this.bigIds ? objectId : objectId & 0xffffffffL);
	}

	/**
	 * Adds a GC root unless the object index is 0 or the root belongs to an internal thread.
	 */
	void addRoot(int objectIndex, GcRootType rootType, int threadSerial, int extraValue)
	{
		if (objectIndex == 0)
		{
			return;
		}
		// Serial 0 means the root has no thread. Otherwise the thread is looked up by serial, so
		// thread records should be read first for that filter to apply.
		ProfileThread thread = threadSerial == 0 ? null : this.target.getProfileThread(threadSerial);
		if (thread != null && ProfileThread.isInternalThread(thread.getName()))
		{
			return;
		}
		this.roots.add(new RootReference(objectIndex, rootType, thread, extraValue, 0));
	}

	/**
	 * A GC root record of a plain HPROF file.
	 */
	void processSimpleRoot(int objectIndex, GcRootType rootType, int threadSerial, int extraValue)
	{
		addRoot(objectIndex, rootType, threadSerial, extraValue);
	}

	/**
	 * For a reference (type 2), reads the id and returns its oid index. For any other type, skips
	 * the value's bytes and returns 0.
	 */
	int readRefOrSkip(SnapshotFileReader reader, OidIndex oids, int type) throws IOException
	{
		if (reader == null)
		{
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		if (oids == null)
		{
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}

		if (type == 2)
		{
			return oids.indexOf(readId(reader));
		}

		reader.seek(valueSize(type));
		return 0;
	}

	/**
	 * Width of an id in the file: 8 or 4 bytes.
	 */
	final int idSize()
	{
		return this.bigIds ? 8 : 4;
	}

	/**
	 * Width of a value as stored in the file. fieldSize below gives the in-memory width instead.
	 * With 8-byte compressed ids, for example, a reference takes 8 bytes in the file but 4 in
	 * memory.
	 */
	int valueSize(int type)
	{
		if (type == 2)
		{
			return idSize();
		}
		else
		{
			return JavaTypes.getSize(this.file, type);
		}
	}

	/**
	 * In-memory width of a field; references shrink to 4 bytes unless ids are wide and
	 * uncompressed.
	 */
	int fieldSize(int type)
	{
		if (type == 2)
		{
			return this.bigIds && !compressedIds ? 8 : 4;
		}
		else
		{
			return JavaTypes.getSize(this.file, type);
		}
	}

	/**
	 * Turns a descriptor-style class name into Java notation. "[[I" gives "int[][]",
	 * "[Ljava.lang.String;" gives "java.lang.String[]", and a name with no leading '[' passes
	 * through unchanged. Slashes are not converted.
	 */
	static String toJavaTypeName(String diskClassName)
	{
		final StringBuilder name = new StringBuilder(diskClassName.length() * 2);
		final int diskLen = diskClassName.length();
		int i = 0;
		int dimension = 0;
		// Each leading '[' adds one dimension, and the "[]" suffixes are appended at the end.
		for (; i < diskLen && diskClassName.charAt(i) == '['; i++)
		{
			dimension++;
		}
		char symType = diskClassName.charAt(i);
		// A single character after the brackets is read as a primitive code. A plain one-letter
		// name such as "I" therefore also becomes "int".
		if (i == diskClassName.length() - 1)
		{
			switch (symType)
			{
				case 'Z':
					name.append("boolean");
					break;
				case 'B':
					name.append("byte");
					break;
				case 'S':
					name.append("short");
					break;
				case 'C':
					name.append("char");
					break;
				case 'I':
					name.append("int");
					break;
				case 'J':
					name.append("long");
					break;
				case 'F':
					name.append("float");
					break;
				case 'D':
					name.append("double");
					break;
				default:
					name.append(diskClassName.substring(i));
			}
		}
		else if (symType == 'L' && diskClassName.endsWith(";"))
		{
			// Only the text between 'L' and ';' is kept.
			name.append(diskClassName, i + 1, diskLen - 1);
		}
		else
		{
			name.append(diskClassName.substring(i));
		}
		for (; dimension > 0; dimension--)
		{
			name.append("[]");
		}
		return name.toString();
	}

	/**
	 * A negative size is logged and becomes Integer.MAX_VALUE. A size above the int range ends the
	 * load.
	 */
	int checkedShallowSize(long refCount)
	{
		if (refCount < 0L)
		{
			Log.info("warning: negative size: " + refCount);
			return Integer.MAX_VALUE;
		}
		if (refCount > Integer.MAX_VALUE)
		{
			throw new SnapshotException(this.file, "too big shallow size of a non-array object: " + refCount);
		}
		return (int) refCount;
	}

	/**
	 * Like checkedShallowSize, a negative value becomes Integer.MAX_VALUE, but large values pass
	 * through unchanged.
	 */
	private static long nonNegativeSize(long refCount)
	{
		if (refCount < 0L)
		{
			Log.info("warning: negative size: " + refCount);
			return Integer.MAX_VALUE;
		}
		return refCount;
	}

	/**
	 * A null or empty name is replaced by "ID=<id> (name unknown)", so no key is ever built on an
	 * empty name.
	 */
	private static String lookupName(String fullname, long nameId)
	{
		String result = fullname != null && !fullname.isEmpty() ? fullname : "ID=" + StringUtils.formatId(nameId)
				+ " (name unknown)";
		if (result == null)
		{
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}

	/**
	 * Gives a size to every object that has none, meaning getAllocTime is not positive. A class
	 * uses its estimated size, another object uses its class object's shallow size, and a size of
	 * 0 is stored as 8. It returns how many objects were patched.
	 */
	private int patchObjectSizes(HeapSnapshot2 snapshot)
	{
		if (snapshot == null)
		{
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		int patched = 0;
		// Index 0 is never an object, so the walk stops at 1.
		for (int i = snapshot.size() - 1; i >= 1; i--)
		{
			if (snapshot.getAllocTime(i) > 0L)
			{
				continue;
			}
			int size;
			if (snapshot.isClass(i))
			{
				size = snapshot.getClassDescriptor(i).estimatedSize;
			}
			else
			{
				size = snapshot.getClassObject(i).getShallowSize();
			}
			snapshot.addSize(i, size == 0 ? 8L : size);
			patched++;
		}
		if (patched != 0)
		{
			Log.info("patchObjectSizes: " + patched + " / " + snapshot.size());
		}
		return patched;
	}

	/**
	 * Links every class to its supertypes. Before that, array classes of kind 0, recognised by a
	 * name ending in "[]", get whichever of Serializable and Cloneable the heap contains as their
	 * reference indexes.
	 */
	private void linkSuperTypes(HeapSnapshot2 snapshot)
	{
		if (snapshot == null)
		{
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		IntArrayValue interfaces = new IntArrayValue(2);
		// A missing interface class returns 0 and is left out, so arrays may get one interface or
		// none.
		int serializableIndex = snapshot.lookupClassId(Serializable.class.getName());
		if (serializableIndex != 0)
		{
			interfaces.add(serializableIndex);
		}
		int cloneableIndex = snapshot.lookupClassId(Cloneable.class.getName());
		if (cloneableIndex != 0)
		{
			interfaces.add(cloneableIndex);
		}
		int[] faces = interfaces.toArray();
		for (int index : classIndexes(snapshot))
		{
			ClassDescriptor info = snapshot.getClassDescriptor(index);
			if (info.getKind() == 0 && info.getName().endsWith("[]"))
			{
				info.setReferenceIndexes(faces);
			}
			info.link(snapshot);
		}
	}

	/**
	 * Collects the indexes of all class objects, from index 1 up, on the first call only.
	 */
	private int[] classIndexes(HeapSnapshot2 snapshot)
	{
		if (snapshot == null)
		{
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		if (this.classIndexes == null)
		{
			IntArrayValue classes = new IntArrayValue();
			for (int i = 1; i < snapshot.size(); i++)
			{
				if (snapshot.isClass(i))
				{
					classes.add(i);
				}
			}
			this.classIndexes = classes.toArray();
		}
		return this.classIndexes;
	}

	/**
	 * Ties every class object to java.lang.Class, and fails when java.lang.Class or
	 * java.lang.Object is missing. Each Class instance that is the TYPE field of a wrapper class
	 * is given the matching primitive name. Each ClassValueMap instance is attached to the class
	 * in its "type" field, or made a HELD_BY_JVM root when that is not possible.
	 */
	private void markSpecialClasses(HeapSnapshot2 snapshot, HashSet<RootReference> roots)
	{
		if (snapshot == null)
		{
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		if (roots == null)
		{
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}

		final String javaLangClass = "java.lang.Class";
		int classIndex = snapshot.lookupClassId(javaLangClass);
		if (classIndex == 0)
		{
			throw new SnapshotException(this.file, "class " + javaLangClass + " not found");
		}

		final String javaLangObject = "java.lang.Object";
		int objectIndex = snapshot.lookupClassId(javaLangObject);
		if (objectIndex == 0)
		{
			throw new SnapshotException(this.file, "class " + javaLangObject + " not found");
		}
		// ClassValueMap is optional: when absent, its index is 0 and its field index stays -1,
		// which turns off the branch below.
		int classValueMapIndex = snapshot.lookupClassId("java.lang.ClassValue$ClassValueMap");
		int classValueMapType = -1;
		if (classValueMapIndex != 0)
		{
			ClassDescriptor objectInfo = snapshot.getClassDescriptor(classValueMapIndex);
			if (objectInfo == null)
			{
				Asserts.fail();
			}
			classValueMapType = objectInfo.indexOfField("type");
		}
		int integerIndex = snapshot.lookupClassId(Integer.class.getName());
		int booleanIndex = snapshot.lookupClassId(Boolean.class.getName());
		int shortIndex = snapshot.lookupClassId(Short.class.getName());
		int longIndex = snapshot.lookupClassId(Long.class.getName());
		int floatIndex = snapshot.lookupClassId(Float.class.getName());
		int doubleIndex = snapshot.lookupClassId(Double.class.getName());
		int byteIndex = snapshot.lookupClassId(Byte.class.getName());
		int characterIndex = snapshot.lookupClassId(Character.class.getName());
		int voidIndex = snapshot.lookupClassId(Void.class.getName());
		for (int i = 1; i < snapshot.size(); i++)
		{
			if (snapshot.isClass(i))
			{
				// Setting a class object's class to java.lang.Class is done before the instance
				// checks, since class objects skip them.
				snapshot.setRef(i, classIndex);
				continue;
			}
			int classId = snapshot.getClassId(i);
			if (classId == classIndex)
			{
				String name = null;
				if (isTypeClass(snapshot, i, booleanIndex))
				{
					name = "boolean";
				}
				else if (isTypeClass(snapshot, i, byteIndex))
				{
					name = "byte";
				}
				else if (isTypeClass(snapshot, i, characterIndex))
				{
					name = "char";
				}
				else if (isTypeClass(snapshot, i, shortIndex))
				{
					name = "short";
				}
				else if (isTypeClass(snapshot, i, integerIndex))
				{
					name = "int";
				}
				else if (isTypeClass(snapshot, i, floatIndex))
				{
					name = "float";
				}
				else if (isTypeClass(snapshot, i, longIndex))
				{
					name = "long";
				}
				else if (isTypeClass(snapshot, i, doubleIndex))
				{
					name = "double";
				}
				else if (isTypeClass(snapshot, i, voidIndex))
				{
					name = "void";
				}
				// Only Class instances matched to a wrapper's TYPE field become named primitive
				// class objects; any other Class instance is left as it is.
				if (name != null)
				{
					int generation = snapshot.getGeneration(i);
					// The object's current value from getAllocTime is kept as its size, checked to
					// fit in an int.
					int refCount = checkedShallowSize(snapshot.getAllocTime(i));
					snapshot.addObject(this.target, false, i,
							0, name, generation, refCount, 0, FieldName.EMPTY, FieldName.EMPTY, ArrayUtil.EMPTY_INTS,
							FieldName.EMPTY, ArrayUtil.EMPTY_CHARS, ArrayUtil.EMPTY_INTS, FieldName.EMPTY,
							ArrayUtil.EMPTY_INTS, ArrayUtil.EMPTY_CHARS, ArrayUtil.EMPTY_INTS, ArrayUtil.EMPTY_INTS,
							classesNamed(name));
					snapshot.setRef(i, classIndex);
				}
			}
			else
			{
				if (classValueMapIndex > 0 && classId == classValueMapIndex)
				{
					if (classValueMapType >= 0)
					{
						// Reference slots start at 1, so field index k is read from slot 1 + k.
						int typeId = snapshot.getRef(i, 1 + classValueMapType);
						if (snapshot.isClass(typeId))
						{
							Log.info("setting classValueMap " + i + " to class " + typeId);
							// The ClassValueMap is stored in slot 4 of the class it belongs to,
							// and the instance needs no root.
							snapshot.setRef(typeId, i, 4);
							continue;
						}
						else
						{
							Log.info("warning: cannot set classValueMap " + i + " to " + typeId + ": not a class");
						}
					}
					Log.info("cannot set classValueMap " + i + " to a class, make a root instead");
					// A ClassValueMap that cannot be attached is rooted, so it stays in the heap.
					roots.add(new RootReference(i, GcRootType.HELD_BY_JVM, null, 0, 0));
				}
			}
		}

		// The snapshot is finished after all class references are set.
		snapshot.finish();
	}

	/**
	 * True when the wrapper class's static field TYPE points at the given object. It returns false
	 * when the wrapper is not loaded or has no TYPE field.
	 */
	private boolean isTypeClass(HeapSnapshot2 snapshot, int objectIndex, int javaLangClassIndex)
	{
		if (snapshot == null)
		{
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		if (javaLangClassIndex == 0)
		{
			return false; // not loaded
		}
		ClassDescriptor info = snapshot.getClassDescriptor(javaLangClassIndex);
		for (int j = 0; j < info.getFieldCount(); j++)
		{
			FieldName field = info.getStaticField(j);
			if (field == null)
			{
				Asserts.fail();
			}
			if ("TYPE".equals(field.getRawName()))
			{
				// Static field j is read from reference slot 5 + j.
				return snapshot.getRef(javaLangClassIndex, 5 + j) == objectIndex;
			}
		}
		return false;
	}

	/**
	 * Returns the shared list for a name, creating an empty one the first time. A new entry's
	 * ordinal is its position in this list.
	 */
	ArrayList<ClassName> classesNamed(String name)
	{
		return this.heapSegments.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/**
	 * Segment ordinals must equal their positions in their name's list.
	 */
	private ClassName[] toSnapshotArray()
	{
		// The lists are concatenated in the HashMap's iteration order, so the order across names
		// is not fixed; only the order within each name's list is.
		ArrayList<ClassName> all = new ArrayList<>();
		for (ArrayList<ClassName> named : this.heapSegments.values())
		{
			for (int i = 0; i < named.size(); i++)
			{
				if (named.get(i).getOrdinal() != i)
				{
					Asserts.fail();
				}
			}
			all.addAll(named);
		}
		ClassName[] result = all.toArray(ClassName.EMPTY);
		if (result == null)
		{
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}

	/**
	 * Post-processing runs in a fixed order. Special classes are marked first, so java.lang.Class
	 * references exist before linking. Then supertypes are linked, keep settings applied and sizes
	 * patched. A plain file tolerates objects without sizes, while the other format throws when
	 * any are found.
	 */
	private void postProcess(HeapSnapshot2 snapshot, HeapFormat format, HashSet<RootReference> roots)
	{
		if (snapshot == null)
		{
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		if (format == null)
		{
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}

		if (roots == null)
		{
			throw new IllegalArgumentException("Parameter 3 must not be null");
		}

		markSpecialClasses(snapshot, roots);
		linkSuperTypes(snapshot);
		// ReferenceFilter gets the cached class indexes and a HeapIndex view of the snapshot.
		new ReferenceFilter(classIndexes(snapshot), HeapIndex.ofMap(snapshot)).applyKeepSettings();
		if (format == HeapFormat.HPROF_VANILLA)
		{
			patchObjectSizes(snapshot);
		}
		else if (format == HeapFormat.HPROF_ALVERO)
		{
			int log = patchObjectSizes(snapshot);
			if (log != 0)
			{
				throw new RuntimeException("Objects without sizes: " + log);
			}
		}
	}

	/**
	 * A length of 0 returns the shared empty array instead of a new one.
	 */
	static FieldName[] newStackArray(int length)
	{
		if (length < 0)
		{
			Asserts.fail();
		}
		return length == 0 ? FieldName.EMPTY : new FieldName[length];
	}

	/**
	 * Repairs objects the dump left incomplete. An object with no reference slots is marked bad
	 * and turned into a plain java.lang.Object. So is an object whose class index is out of range,
	 * has no slots, or is already marked bad; that class slot is also cleared. A second sweep then
	 * empties every reference pointing at a bad object.
	 */
	private void correctReferences(HeapSnapshot2 snapshot)
	{
		if (snapshot == null)
		{
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		Log.info("correctReferences: enter");
		int size = snapshot.size();
		int javaLangObjectIndex = snapshot.findClassId("java.lang.Object");
		BitSetMarker badObjects = null;
		// The bit set is created only when the first bad object is found, so a clean heap
		// allocates nothing.
		for (int i = 1; i < size; i++)
		{
			int refCount = snapshot.getRefCount(i);
			if (refCount == 0)
			{
				if (badObjects == null)
				{
					badObjects = new BitSetMarker(BitSetMarker.newStandaloneIdentifier(), size);
				}
				badObjects.set(i);
				snapshot.setObject(i, javaLangObjectIndex, 0, 8, 0);
			}
			else
			{
				int classId = snapshot.getClassId(i);
				// Class index 0 means no class and is not treated as bad.
				if (classId != 0
						&& (classId >= size || snapshot.getRefCount(classId) == 0 || badObjects != null && badObjects.get(classId)))
				{
					if (badObjects == null)
					{
						badObjects = new BitSetMarker(BitSetMarker.newStandaloneIdentifier(), size);
					}
					badObjects.set(i);
					snapshot.clearObject(classId);
					snapshot.setObject(i, javaLangObjectIndex, 0, 8, 0);
				}
			}
		}
		int correctedRefCount = 0;
		if (badObjects != null)
		{
			for (int i = 1; i < size; i++)
			{
				int refCount = snapshot.getRefCount(i);
				// Slot 0 is skipped, and slots from 1 on hold the object's outgoing references.
				for (int index = 1; index < refCount; index++)
				{
					int ref = snapshot.getRef(i, index);
					if (ref != 0 && badObjects.get(ref))
					{
						snapshot.setRef(i, 0, index);
						correctedRefCount++;
					}
				}
			}
		}
		Log.info("correctReferences: exit: " + "badObjects=" + (badObjects != null ? Integer.valueOf(badObjects.count()) : "null")
				+ " correctedRefCount=" + correctedRefCount);
		// The snapshot is sealed again only when something was changed.
		if (badObjects != null || correctedRefCount > 0)
		{
			snapshot.seal();
		}
	}
}
