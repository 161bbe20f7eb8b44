/*
 * Holds a profiling session's data as numbered in-memory tables (strings, threads, methods,
 * frames, CPU and allocation counters, telemetry blocks, event rows and more) and answers the
 * views' queries over them. Data comes either from a snapshot file, whose header and heap snapshot
 * the constructor opens, or from a live controller. For live data, updateTables copies each
 * incoming block into a journal, and updateStampsAndLoad replays that journal through
 * readTableRows, which writes the rows and keeps the highest stamp per table. After each replay
 * the derived state is rebuilt in a fixed order: method frame ranges, recursion marks on frames,
 * event-table row lists and parent links, database and web call totals, then native flags on new
 * telemetry states. Frames store packed code points that carry a method id and a count, either in
 * the bits or through the codePoints table, and event tables 32 to 127 are built from text
 * descriptions and read their values from the shared events table.
 */
package com.alvero.snapshot;

import com.alvero.util.collections.ByteList;
import com.alvero.util.collections.CountingMap;
import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntCounterMap;
import com.alvero.util.collections.IntLongMap;
import com.alvero.util.collections.IntMap;
import com.alvero.util.collections.IntSet;
import com.alvero.util.collections.LongIntMap;
import com.alvero.util.collections.ObjectLongMap;
import com.alvero.Natives;
import com.alvero.api.Controller;
import com.alvero.api.ControllerImpl;
import com.alvero.api.TableUpdater;
import com.alvero.license.License2;
import com.alvero.license.LicenseManager;
import com.alvero.probes.Table;
import com.alvero.runtime.Agent;
import com.alvero.heap.model.HeapFormat;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.writer.HprofSnapshotLoader;
import com.alvero.heap.writer.SnapshotWriter;
import com.alvero.database.CallType;
import com.alvero.database.ConnectionInfo;
import com.alvero.database.JpaProvider;
import com.alvero.database.MethodTimeCalculator;
import com.alvero.database.TechnologyRef;
import com.alvero.snapshot.io.MemoryOutputBuffer;
import com.alvero.report.PlatformInfo;
import com.alvero.report.UsageStatistics;
import com.alvero.deobfuscator.ClassName;
import com.alvero.deobfuscator.MethodDescriptor;
import com.alvero.deobfuscator.MethodName;
import com.alvero.deobfuscator.Target2;
import com.alvero.ui.ProgressTracker;
import com.alvero.ui.SnapshotDir;
import com.alvero.deadlock.Formats;
import com.alvero.obfuscator.timeline.ClockMode;
import com.alvero.obfuscator.timeline.TimeScale;
import com.alvero.legend.ExceptionRangeList;
import com.alvero.monitor.contention.MonitorStats;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.CollectionUtils;
import com.alvero.util.FileUtils2;
import com.alvero.util.CountedSource;
import com.alvero.util.IndexedList;
import com.alvero.util.IntArray;
import com.alvero.util.IntMultiMap;
import com.alvero.util.Lazy;
import com.alvero.util.Log;
import com.alvero.util.LongArray;
import com.alvero.util.MutableLong;
import com.alvero.util.Registry;
import com.alvero.util.RingBuffer;
import com.alvero.util.StringUtils;
import com.alvero.util.TempDirs;
import com.alvero.util.UnexpectedValueException;
import com.alvero.util.WrappedException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Implements TableUpdater so a controller can push binary table updates, and RecordSource so
 * timeline views can read telemetry blocks by row. Each constructed instance is registered in
 * openDatabases, and the native database it creates is handed to Cleaner.register together with
 * its delete action.
 */
@SuppressWarnings({"SameParameterValue", "OverlyLongMethod", "unchecked", "rawtypes"})
public final class SnapshotDatabase implements TableUpdater, RecordSource {

    // Ids of the built-in tables, used as table numbers in the update stream, as indexes into
    // modificationStamps and as tableFor arguments. Tables 3, 5, 7, 13, 17, 18 and 19 are kept in
    // arrays or the ring buffer rather than an IndexedList, so tableFor rejects them and
    // readTableRows and the reload code handle them separately.
    public static final int T_STRING = 0;
    public static final int T_THREAD = 1;
    public static final int T_METHOD = 2;
    public static final int T_THREAD_FRAME_INDEX = 3;
    public static final int T_MONITOR = 4;
    public static final int T_CPU = 5;
    public static final int T_INSTANCE_COUNT = 6;
    public static final int T_FRAME = 7;
    public static final int T_TABLE_GENERATION = 8;
    public static final int T_SNAPSHOT = 9;
    public static final int T_ALLOC_INFO = 10;
    public static final int T_GENERATION = 11;
    public static final int T_PROPERTIES = 12;
    public static final int T_TELEMETRY = 13;
    public static final int T_EXCEPTION = 14;
    public static final int T_EVENT = 15;
    public static final int T_CODE_POINT = 16;
    public static final int T_CALL_COUNT = 17;
    public static final int T_ALLOC_POINT = 18;
    public static final int T_ALLOC_OBJECT_COUNT = 19;
    // Highest built-in table id; modificationStamps and the stamp arrays passed to
    // updateStampsAndLoad are sized T_LAST + 1, so a new table needs this raised as well.
    public static final int T_LAST = 19;

    // String to id; a result of 0 is taken as "not present" by getOrAddStringId, so that method
    // never hands out id 0.
    private final CountingMap<String> stringIds = new CountingMap<>();
    // findFrameIndex assigns ids through it, and each reload refills it with fillFromValues after
    // the frame tree has been walked.
    private final PairIndex stringIndexer = new PairIndex(this);
    private final IndexedList<String> strings = new IndexedList<>();
    public final IndexedList<StatsRecord> threads = new IndexedList<>();
    // One packed long per row, built by KeyUtil.makeKey from the two ints of a
    // T_THREAD_FRAME_INDEX row; getThreadCpuKind and getThreadCpuKindOrdinal split it back into
    // its high and low int. Cleared rows hold 0, and in live mode entries carrying the KeyUtil
    // flag are reset to 0 after each reload.
    public final LongArray threadFrameIndex = new LongArray(1048576);
    public final IndexedList<MethodRecord> methods = new IndexedList<>();
    public final IndexedList<MonitorRecord> monitors = new IndexedList<>();
    // CPU row pairs: first is the count, clamped to at least 0 when read, second is the time, as
    // describeStats labels them.
    public final DualLongArray cpuStats = new DualLongArray(1048576);
    public final IndexedList<RowEntry> instanceCounts = new IndexedList<>();
    // Call tree in first-child / next-sibling form: per frame a parent, a packed code point, a
    // first child and a next sibling, where -1 ends a child list. Frames are never cleared row by
    // row; only a generation change in live mode clears the whole table.
    public final FrameTable frames = new FrameTable(1048576);
    public final IndexedList<EmptyRecord> tableGenerations = new IndexedList<>();
    public final IndexedList<CountedSample> snapshots = new IndexedList<>();
    public final IndexedList<AllocInfo> allocInfos = new IndexedList<>();
    public final IndexedList<IndexEntry> generations = new IndexedList<>();
    public final IndexedList<IntPair> properties = new IndexedList<>();
    // Telemetry blocks by row; bounded by the controller's telemetry limit in live mode, unbounded
    // otherwise.
    public final RingBuffer<SampleBlock> telemetry;
    public final IndexedList<RowStats> exceptions = new IndexedList<>();
    // Event rows of all event tables: each IndexBuffer names its event table (32 to 127), a record
    // id and a flat int array of column values in which a long column takes two consecutive ints.
    private final IndexedList<IndexBuffer> events = new IndexedList<>();
    // Code points whose method id or count is too large for the short form: start holds the method
    // id and end the count.
    public final IndexedList<Range> codePoints = new IndexedList<>();
    public final CounterArray callCounts = new CounterArray(1048576);
    public final LongArray allocPoints = new LongArray(1048576);
    public final CounterArray allocObjectCounts = new CounterArray(1048576);

    // Shared by every MethodProbe whose signature string is empty or "()", so those methods do not
    // each build a descriptor.
    private final MethodDescriptor emptySignature = new MethodDescriptor(this, "()");

    // Code point encoding: a non-negative code point is a plain method id. A negative one has
    // FLAG_INDEXED, the sign bit, set; if FLAG_SHORT_FORM is also set, bits 0 to 18 hold the
    // method id and bits 19 to 29 the count, otherwise the remaining bits index codePoints. Method
    // 5 with count 3 becomes 0xC0180005.
    static final int FLAG_INDEXED = 0x80000000;
    static final int FLAG_SHORT_FORM = 0x40000000;

    // Telemetry counter index read by getStartTime, which multiplies it by 100.
    static final int START_TIME_FIELD = 11;
    static final int SHORT_FORM_SHIFT = 19;
    // 32 bits minus the 19 id bits and the two flag bits leave 11 count bits; the subtraction
    // binds before the shift, so this is (1 << 11) - 1.
    static final int MAX_SHORT_COUNT = (1 << 32 - SHORT_FORM_SHIFT - 2) - 1; // 2047
    // Largest method id that fits the 19 id bits of the short form.
    static final int MAX_SHORT_INDEX = (1 << SHORT_FORM_SHIFT) - 1; // 524287

    // Telemetry listeners, told after each reload and when the timeline or clock mode changes.
    private final ArrayList<RecordListener<SampleBlock>> listeners = new ArrayList<>();

    private TimeScale timeScale = TimeScale.DEFAULT;
    private ClockMode clockMode = ClockMode.UPTIME;

    public static final int NO_INDEX = 0;

    // When set, exception rows are still read so the stream stays aligned, but they are not
    // stored.
    private static final boolean omitExceptionTelemetry = ConfigProperties.getBoolean("yjp.omit.exception.telemetry", false);

    // Cached uptime; 0 means not yet computed, and every property row read resets it so
    // getUptimeNs recomputes from the new properties.
    private long uptimeNs;

    // Rebuilt on each reload: event record id to its row in events. allEventIndices holds its keys
    // sorted, and the constructor's table check reads it too.
    public final IntCounterMap mainIndexMap = new IntCounterMap();
    // Event record id to its 1-based position within its own event table, counted in record id
    // order.
    public final IntCounterMap rowCounts = new IntCounterMap();
    public int[] allEventIndices = new int[0];
    // Parent event row to the event rows whose parent column names it; only non-zero parents are
    // added.
    public final IntMultiMap parentIndex = new IntMultiMap();
    // Frames whose method already occurs on an ancestor frame, that is recursive calls; rebuilt by
    // computeTableTree.
    private final IntSet markedRows = new IntSet();

    // MethodProbe cache by method id, grown by getOrLoadMethod when an id does not fit;
    // getThreadRows hands out the array itself.
    private MethodProbe[] tableCache = new MethodProbe[10 * 1024];
    // One ProfileThread per thread id, so repeated lookups give the same object; getExtThreads
    // drops threads whose record has state 0.
    private final IntMap<ProfileThread> threadCache = new IntMap<>();

    @SuppressWarnings("MismatchedReadAndWriteOfArray")
    private final ArrayList<TechnologyRef>[] technologyLists = new ArrayList[DataSourceType.values().length];
    // Call totals per connection and frame, filled by loadCpuRecords, which clears them first only
    // in live mode.
    public final CallBuckets jeeRecords = new CallBuckets();
    // Set from the controller status on each live reload; adds the value 8 to the flags passed to
    // SnapshotWriter.
    public boolean telemetryEnabled;

    // Highest stamp seen per built-in table, raised by readTableRows; callers compare it with
    // earlier values to find changed tables.
    private final int[] modificationStamps = new int[T_LAST + 1];
    // Raw copy of the update stream: updateTables appends to it, and updateStampsAndLoad replays
    // and then releases it.
    private final MemoryOutputBuffer journal;

    // Names the source in SnapshotException messages: the file in file mode, a fixed text
    // otherwise.
    private final ErrorMessageSource streamSource;
    // Both caches are cleared by setThreadRecord and rebuilt on demand.
    private ProfileThread[] threadsCache;
    private IntMap<String> threadNames;
    // Every constructed database; getAll copies it under its own lock.
    private static final Registry<SnapshotDatabase> openDatabases = new Registry<>();
    // Event table ids start at 32; this stays one past the highest id given to addTable, and
    // loadEventTables starts its scan here.
    private int nextTableIndex = 32;
    // Slot k - 32 holds event table k, covering ids 32 to 127.
    private final EventTable[] tables = new EventTable[96];
    // Filled on each reload from a newline-separated string property.
    public final HashSet<String> topTableNames = new HashSet<>();
    // aggregator serves the null filter and is kept; aggregators holds the filtered ones. Both are
    // rebuilt after a reload that read event rows.
    private Aggregator aggregator;
    private final Registry<Aggregator> aggregators = new Registry<>();
    // Heap and non-heap pools, built together on first use and cleared on each reload.
    private PoolInfo[] poolsAll;
    private PoolInfo[] poolsNonHeap;
    private Symbol[] generationRefs;
    private Symbol allGenerations;
    // Cached once found; while no table is named "Message", each call searches again.
    private EventTable messageTable;
    public final IntMap<OutOfMemoryMarker> outOfMemoryMarkers = new IntMap<>();
    final RootCollector rootCollector = new RootCollector(this);
    public Boolean snapshotFlag;
    /** Whether GC'ed-object records can be grouped by class; set on first ClassGarbageStats.hasClass2Garbage call. */
    public Boolean class2GarbageFlag;
    private final File snapshotFile;
    private final ControllerImpl controller;
    private final Target2 platformInfo;
    // A RootSet over this database, handing out the markers of getAllocationMap and getMarker.
    final MarkerPool<EventRef> markerPool;
    // Read and written only under the instance lock.
    private boolean finished;
    private MethodTimeCalculator config;
    private final HeapSnapshot loaderInfo;
    private final MonitorStats threadInfo;
    private final ExceptionRangeList heapInfo;
    private final SnapshotHeader snapshotHeader;

    //------------------------------------------------------------------------------------------------------------------
    // Threads
    //------------------------------------------------------------------------------------------------------------------

    // Keyed by thread id, from the two optional thread record fields: CPU time comes with CPU
    // data, wall time with tracing data (see readTableRows).
    public final IntLongMap threadCpuTimes = new IntLongMap();
    public final IntLongMap threadWallTimes = new IntLongMap();
    // Ids of the recorded threads whose CPU time is zero; ProfileThread.isIdle asks it when there
    // is no tracing data. Dropped by setThreadRecord.
    public final Lazy<IntSet> idleThreads = new Lazy<IntSet>() {
        @Override
        protected IntSet compute() {
            IntSet result = new IntSet();
            for (CountedSource<StatsRecord> entry : threads) {
                int threadId = entry.take().threadId;
                if (threadCpuTimes.get(threadId) == 0L) result.add(threadId);
            }
            return result;
        }
    };

    // Only the tables kept as IndexedList; the array-backed tables and telemetry throw
    // UnexpectedValueException, which is why readTableRows and updateStampsAndLoad test for them
    // before falling back here.
    public final IndexedList<?> tableFor(int tableIndex) {
        switch (tableIndex) {
            case T_STRING:
                return strings;
            case T_THREAD:
                return threads;
            case T_METHOD:
                return methods;
            case T_MONITOR:
                return monitors;
            case T_INSTANCE_COUNT:
                return instanceCounts;
            case T_TABLE_GENERATION:
                return tableGenerations;
            case T_SNAPSHOT:
                return snapshots;
            case T_ALLOC_INFO:
                return allocInfos;
            case T_GENERATION:
                return generations;
            case T_PROPERTIES:
                return properties;
            case T_EXCEPTION:
                return exceptions;
            case T_EVENT:
                return events;
            case T_CODE_POINT:
                return codePoints;
            default:
                throw new UnexpectedValueException(tableIndex);
        }
    }

    // Always false for this class.
    public boolean isLive() {
        return false;
    }

    // The start time is stored as two int properties joined by PackedIds.pack; a missing property
    // counts as 0, and loadCpuRecords treats a result of 0 or less as no CPU profiling.
    public long getCpuStartNs() {
        return PackedIds.pack(getIntProperty("yjp.cpu.profiling.start.ns.low"), getIntProperty("yjp.cpu.profiling.start.ns.high"));
    }

    // Built the same way as getCpuStartNs, from the end properties.
    public long getCpuEndNs() {
        return PackedIds.pack(getIntProperty("yjp.cpu.profiling.end.ns.low"), getIntProperty("yjp.cpu.profiling.end.ns.high"));
    }

    // Whole seconds between the recording start and end, each joined like getCpuStartNs; the
    // division truncates, so 2,900,000,000 ns gives 2. Without allocation data the result is 0.
    public long getAllocationRecordingSeconds() {
        if (!hasAllocationData()) {
            return 0;
        }

        long start = PackedIds.pack(getIntProperty("yjp.allocation.recording.start.ns.low"), getIntProperty("yjp.allocation.recording.start.ns.high"));
        return (PackedIds.pack(getIntProperty("yjp.allocation.recording.end.ns.low"), getIntProperty("yjp.allocation.recording.end.ns.high")) - start) / 1000000000L;
    }

    //------------------------------------------------------------------------------------------------------------------
    // Initialization
    //------------------------------------------------------------------------------------------------------------------

    public SnapshotDatabase() {
        // Database without a file or controller; isOffline is true for it.
        this(null, null, new TargetRef(Target2.createEmpty()));
    }

    public SnapshotDatabase(File snapshotFile) {
        this(snapshotFile, null, new TargetRef(Target2.createEmpty()));
    }

    // snapshotFile and controller are mutually exclusive, giving three modes: file, live
    // controller, or neither. Only file mode reads a header and heap snapshot here; the other
    // modes load nothing at this point.
    public SnapshotDatabase(File snapshotFile, ControllerImpl controller, TargetRef platformInfoRef) {
        super();
        if (snapshotFile != null && controller != null) {
            Asserts.fail();
        }
        String snapshotName;
        if (snapshotFile != null) {
            // Used only for logging: the path, with the size both formatted and in bytes.
            long length = snapshotFile.length();
            snapshotName = snapshotFile.getAbsolutePath() + " size=" + Formats.formatSize(length) + " (" + Formats.formatBytes(length) + ')';
        }
        else {
            snapshotName = "null";
        }

        Log.info("snapshot_outer: starting: " + snapshotName);

        long startedAt = System.currentTimeMillis();

        this.platformInfo = platformInfoRef.target;
        this.snapshotFile = snapshotFile;
        this.controller = controller;

        markerPool = new RootSet(this, this);

        if (controller != null) {
            // The ring buffer keeps at most the controller's limit of blocks.
            int limit = controller.getTelemetryLimit();
            Log.info("controller telemetry limit: " + limit);
            telemetry = new RingBuffer<>(limit);
            // The views are built before the agent's first update, on the root frame alone.
            addFrame(0);
        }
        else {
            telemetry = new RingBuffer<>();
        }

        // Messages name the file in file mode; a live stream has no file to name.
        this.streamSource = snapshotFile != null ? new FileErrorMessage(snapshotFile) : () -> "Bad stream from profiled application";
        // The native database lives in the temp directory; a 0 handle stops construction through
        // the assertion.
        long opaqueDatabase = Natives.createDatabaseImpl(databaseDir());
        if (opaqueDatabase == 0) {
            Asserts.fail();
        }

        // Deletion of the native database is tied to this instance through Cleaner.register rather
        // than an explicit close.
        Cleaner.register(this, () -> Natives.deleteDatabaseImpl(opaqueDatabase));

        // One empty list per DataSourceType, so getRefs never returns null.
        for (int i = 0; i < technologyLists.length; i++) {
            technologyLists[i] = new ArrayList<>();
        }

        // The registry is shared by all instances, hence the lock.
        synchronized (openDatabases) {
            openDatabases.add(this);
        }

        and:
        {
            // The labelled block lets the no-file case leave with break and skip all header and
            // heap loading; the journal is created first because every mode needs it.
            journal = new MemoryOutputBuffer();

            if (this.snapshotFile == null) {
                snapshotHeader = null;
                loaderInfo = null;
                break and;
            }

            ProgressTracker.getCurrent().setText("Snapshot " + this.snapshotFile.getName());

            try {

                // Header
                SnapshotHeader header = SnapshotHeader.open(this.snapshotFile);
                // checkCompatible runs before the header is stored, so an incompatible file leaves
                // construction through the exception handlers below.
                header.checkCompatible();
                snapshotHeader = header;

                String comment = header.platform;
                if (comment != null) {
                    // Usage counter keyed by the header's platform string, only when the header
                    // has one.
                    UsageStatistics.incrementCount("jvm-snapshot-platform", comment);
                }

                // Profiler-specific.
                HeapFormat format = snapshotHeader.format;

                // Only the two heap formats below are accepted; any other format ends construction
                // with UnexpectedValueException, which the handler below wraps.
                if (format == HeapFormat.HPROF_ALVERO) {

                    Log.info("Loader for Examplekit snapshot: " + FileUtils2.canonicalPath(this.snapshotFile));

                    // A snapshot from a platform the current license does not cover needs a key
                    // license; getting past the assertion requires one, and the snapshot is then
                    // refused with a user message.
                    if (comment != null && LicenseManager.isProductAllowed(comment)) {
                        if (!(LicenseManager.getCurrent() instanceof License2)) {
                            Asserts.fail();
                        }

                        throw new CleanupException("To open a snapshot produced on " + LicenseManager.platformName(comment) + "\n" +
                                                "you need a license with advanced support level.\n" +
                                                "\n" +
                                                "To get evaluation license for this advanced platform,\n" +
                                                "or if you have questions, please contact sales@vendor.example");
                    }

                }
                else if (format == HeapFormat.HPROF_VANILLA) {

                    Log.info("Loader for vanilla HPROF: " + FileUtils2.canonicalPath(this.snapshotFile));

                }
                else {
                    throw new UnexpectedValueException(format);
                }

                // Heap info loader.
                loaderInfo = new HprofSnapshotLoader(this, platformInfoRef).getSnapshot();

                // The platform the snapshot was taken on, for the usage statistics.
                int physicalMemoryMB = getIntProperty("yk.system.physical.memory.mb");

                // The first property is preferred and the second used when it is missing or empty;
                // missing values become an unknown marker through Formats.orUnknown.
                String osVendor = Formats.orUnknown(getStringPropertyOr("os.name.yjp", "os.name"));

                String cpuArchitecture = Formats.orUnknown(getStringProperty("os.arch"));

                UsageStatistics.recordSnapshotPlatform(new PlatformInfo(osVendor, cpuArchitecture, getProcessorCount(), physicalMemoryMB > 0 ? physicalMemoryMB : -1));

                {
                    String name = Formats.orUnknown(getStringProperty("java.vm.name"));
                    String version = Formats.orUnknown(getStringProperty("java.version"));
                    String vendor = Formats.orUnknown(getStringProperty("java.vm.vendor"));

                    // One usage count per distinct combination of VM name, version, vendor and OS.
                    UsageStatistics.incrementCount("jvm", name + "; " + version + "; " + vendor + "; " + osVendor);
                }

                Log.info("Loader finished:\n" +
                         "db stats:\n" +
                         StringUtils.prefixLines("  ", describeStats()));

            }
            catch (IOException e) {
                // I/O failures name the snapshot file; any other exception is wrapped in
                // WrappedException.
                throw new SnapshotException(snapshotFile, e);
            }
            catch (Exception e) {
                throw new WrappedException(e);
            }
        }

        // Built after the file block in every mode.
        this.threadInfo = new MonitorStats(this);
        this.heapInfo = new ExceptionRangeList(this);

        Log.info("snapshot_outer: done in " + (System.currentTimeMillis() - startedAt) / 1000 + " sec: " +
                 (snapshotFile != null ? snapshotFile.getAbsoluteFile() : "null"));

        // Checks that each event record's row names an existing event table. A missing one is
        // logged and replaced by an empty placeholder EventTable named after its id, so later
        // table lookups for that row succeed.
        for (int row : EventFilter.indicesOf(this, null)) {
            int tableIndex = mainIndexMap.get(row);

            try {
                getTableForRowRequired(tableIndex);
            }
            catch (Exception e) {
                Log.error("missing table: row=" + tableIndex, e);

                // The placeholder is registered under the table id that the failed row itself
                // names in events.
                int index = getRowInfoRequired(tableIndex).tableIndex;
                Log.error("missing table (continuation): tableIndex=" + index);

                EventTable probe = new EventTable(this, index, "_bad_table_" + index);
                setTable(index, probe);
            }
        }

    }

    // The directory the native database keeps its files in.
    private static String databaseDir() {
        try {
            return TempDirs.getTempDir().getPath();
        }
        catch (IOException e) {
            throw new CleanupException(e.getMessage(), e);
        }
    }

    // Returns an array copy taken under the registry lock, so callers can iterate without holding
    // it.
    public static SnapshotDatabase[] getAll() {
        synchronized (openDatabases) {
            return openDatabases.stream().map(Objects::requireNonNull).toArray(SnapshotDatabase[]::new);
        }
    }

    // Multi-line size report of every table, logged after loading and in the truncation report;
    // each block is written by the matching append helper below.
    public String describeStats() {
        StringBuilder result = new StringBuilder();

        appendIndexedStats(result, strings, "string");

        appendIndexedStats(result, threads, "thread");
        appendLongArrayStats(result, threadFrameIndex, "tfi");

        appendIndexedStats(result, methods, "method");
        appendIndexedStats(result, monitors, "monitor");

        appendLongArrayStats(result, cpuStats.second, "cpu(time)");
        appendLongArrayStats(result, cpuStats.first, "cpu(count)");

        appendIndexedStats(result, instanceCounts, "instance_count");

        appendIntArrayStats(result, frames.parents, "frame(parent)");
        appendIntArrayStats(result, frames.codePoints, "frame(code_point)");
        appendIntArrayStats(result, frames.firstChildren, "frame(first_child)");
        appendIntArrayStats(result, frames.nextSiblings, "frame(next_sibling)");

        appendIndexedStats(result, tableGenerations, "table_gen");
        appendIndexedStats(result, snapshots, "snapshot");
        appendIndexedStats(result, allocInfos, "alloc_info");
        appendIndexedStats(result, generations, "generation");
        appendIndexedStats(result, properties, "properties");

        appendTelemetryStats(result, telemetry, "tele");

        appendIndexedStats(result, exceptions, "exception");

        appendIndexedStats(result, events, "event");
        appendEventValues(result);

        appendIndexedStats(result, codePoints, "code_point");
        appendLongArrayStats(result, callCounts.values, "call_count");
        appendLongArrayStats(result, allocPoints, "alloc_point");
        appendLongArrayStats(result, allocObjectCounts.values, "alloc_object_count");

        return result.toString();
    }

    // Right-aligns n in 8 columns, so 42 gets six spaces. Longer numbers are written in full,
    // because appendSpaces does nothing for a negative count.
    private static void appendPadded(StringBuilder sb, long n) {
        String s = Long.toString(n);
        appendSpaces(sb, 8 - s.length());
        sb.append(s);
    }

    private static void appendSpaces(StringBuilder sb, int spaceCount) {
        for (int i = spaceCount; i > 0; i--) {
            sb.append(' ');
        }
    }

    // Prints the number of entries that iteration yields and then size(), both padded, after the
    // name padded to 15 columns.
    private static void appendIndexedStats(StringBuilder sb, IndexedList<?> col, String name) {
        int size = 0;
        //noinspection UnusedDeclaration
        for (Object value : col) {
            size++;
        }

        sb.append(name);
        appendSpaces(sb, 15 - name.length());
        appendPadded(sb, size);
        sb.append(" / ");
        appendPadded(sb, col.size());
        sb.append('\n');
    }

    // Totals of the event value arrays; the MB figure assumes 4 bytes per int and truncates, so
    // under 1 MB prints 0. With no events the average prints 0 rather than dividing by zero.
    private void appendEventValues(StringBuilder sb) {
        int count = 0;
        long size = 0;
        int maxLen = 0;
        for (CountedSource<IndexBuffer> entry : events) {
            IndexBuffer event = entry.take();
            count++;
            int len = event.values.length;
            size += len;
            maxLen = Math.max(maxLen, len);
        }

        sb.append("   values length: total=").append(size).append(" avg=").append(count > 0 ? size / count : 0).append(" max=").append(maxLen);
        sb.append("\n   values size: ").append(size * 4 / 1024 / 1024).append(" MB"); // 4 bytes per value
        sb.append("\n");
        sb.append("\n");
    }

    // collectStats fills the six counters; the estimate is printed in whole MB.
    private static void appendLongArrayStats(StringBuilder builder, LongArray a, String name) {
        MutableLong capacity = new MutableLong();
        MutableLong chunkCount = new MutableLong();
        MutableLong intChunkCount = new MutableLong();
        MutableLong longChunkCount = new MutableLong();
        MutableLong longChunkSize = new MutableLong();
        MutableLong estimate = new MutableLong();

        a.collectStats(capacity, chunkCount, intChunkCount, longChunkCount, longChunkSize, estimate);

        builder.append(name);
        appendSpaces(builder, 15 - name.length());

        builder.append("\n   capacity: ");
        builder.append(capacity.getValue());
        builder.append("\n   size: ");
        builder.append(a.size());
        builder.append("\n   i_chunks: ");
        builder.append(intChunkCount.getValue());
        builder.append(" of ");
        builder.append(chunkCount.getValue());
        builder.append("\n   l_chunks: ");
        builder.append(longChunkSize.getValue());
        builder.append(" of ");
        builder.append(longChunkCount.getValue());
        builder.append("\n   estimated size: ");
        builder.append(estimate.getValue() / (1024 * 1024));
        builder.append(" MB");
        builder.append("\n");
    }

    // Same layout as appendLongArrayStats, with four counters.
    private static void appendIntArrayStats(StringBuilder sb, IntArray a, String name) {
        MutableLong capacity = new MutableLong();
        MutableLong chunkCount = new MutableLong();
        MutableLong intChunkCount = new MutableLong();
        MutableLong estimate = new MutableLong();
        a.collectStats(capacity, chunkCount, intChunkCount, estimate);

        sb.append(name);
        appendSpaces(sb, 15 - name.length());

        sb.append("\n   capacity: ");
        sb.append(capacity.getValue());
        sb.append("\n   size: ");
        sb.append(a.size());
        sb.append("\n   i_chunks: ");
        sb.append(intChunkCount.getValue());
        sb.append(" of ");
        sb.append(chunkCount.getValue());
        sb.append("\n   estimated size: ");
        sb.append(estimate.getValue() / (1024 * 1024));
        sb.append(" MB");
        sb.append("\n");
    }

    // Prints the row count end - start and the half-open range [start;end). Only for the main
    // telemetry buffer does it also walk every block, adding up counter pairs (starts) and states
    // (nodes). The size lines estimate 4 bytes per int, 48 bytes per block for the 12 fixed
    // counters and 20 bytes per state, truncated to whole MB.
    private void appendTelemetryStats(StringBuilder sb, RingBuffer<?> a, String name) {
        sb.append(name);
        appendSpaces(sb, 15 - name.length());

        appendPadded(sb, a.getEnd() - a.getStart());

        sb.append(" [");
        appendPadded(sb, a.getStart());
        sb.append(';');
        appendPadded(sb, a.getEnd());
        sb.append(')');

        if (a == telemetry) { // state size
            int count = 0;
            long extsSize = 0;
            int maxExtLength = 0;
            long statesSize = 0;
            int maxStateLength = 0;

            BlockIterator iterator = getTelemetryIterator();
            while (iterator.isActive()) {
                SampleBlock block = iterator.next();

                count++;

                int len = block.starts.length;
                extsSize += len;
                maxExtLength = Math.max(maxExtLength, len);

                len = block.nodes.length;
                statesSize += len;
                maxStateLength = Math.max(maxStateLength, len);
            }

            sb.append("\n   ext values length: total=").append(extsSize).append(" avg=").append(count > 0 ? extsSize / count : 0).append(" max=").append(maxExtLength);
            sb.append("\n   values ext size: ").append(extsSize * 4 / 1024 / 1024).append(" MB"); // 4 bytes per value
            sb.append("\n");

            sb.append("\n   values size: ").append(count * 4 * 12 / 1024 / 1024).append(" MB");
            sb.append("\n");

            sb.append("\n   states length: total=").append(statesSize).append(" avg=").append(count > 0 ? statesSize / count : 0).append(" max=").append(maxStateLength);
            sb.append("\n   states size: ").append(statesSize * 20 / 1024 / 1024).append(" MB");
            sb.append("\n");
        }

        sb.append('\n');
    }

    // Only the built-in ids 0 to T_LAST are valid.
    public int getModificationStamp(int tableIndex) {
        if (tableIndex < 0 || tableIndex >= modificationStamps.length) {
            throw new IllegalArgumentException("invalid table " + tableIndex);
        }

        return modificationStamps[tableIndex];
    }

    // Returns a fresh array of all stamps; fillModificationStamps lets a caller reuse its own
    // array.
    public int[] getModificationStamps() {
        int[] result = new int[modificationStamps.length];
        fillModificationStamps(result);
        return result;
    }

    // dst must have exactly T_LAST + 1 entries.
    public void fillModificationStamps(int[] dst) {
        if (dst.length != modificationStamps.length) {
            Asserts.fail();
        }

        for (int i = 0; i < dst.length; i++) {
            dst[i] = getModificationStamp(i);
        }
    }

    // Negative ids fail the assertion; ids never set, or cleared by a zero stamp, give null.
    public String getStringById(int id) {
        if (id < 0) {
            Asserts.fail();
        }

        return strings.get(id); // nullable
    }

    // With addIfMissing false, an unknown string gives 0, which property lookups take as absent. A
    // new string gets id strings.size(), but at least 1: the first string in an empty table gets
    // 1, and with 7 slots it gets 7.
    public int getOrAddStringId(String s, boolean addIfMissing) {
        int id = stringIds.get(s);
        if (id != 0) {
            return id;
        }

        if (!addIfMissing) {
            return 0;
        }

        id = Math.max(strings.size(), 1);

        registerString(id, s);
        return id;
    }

    // Id 0 gives "-"; an id without a named record, such as 5, gives "<Thread 5>".
    public String getThreadName(int id) {
        if (id == 0) return "-";

        buildThreadNames();

        if (threadNames == null) {
            Asserts.fail();
        }

        String result = threadNames.get(id);
        if (result == null) {
            result = "<Thread " + id + '>';
        }
        return result;
    }

    // Built once per change of the thread table, since setThreadRecord clears it. Records whose
    // name string is missing are left out, so getThreadName falls back for them.
    private void buildThreadNames() {
        if (threadNames != null) return;

        threadNames = new IntMap<>();
        for (CountedSource<StatsRecord> entry : threads) {
            StatsRecord value = entry.take();
            String name = getStringById(value.nameId);
            if (name == null) continue;
            threadNames.put(value.threadId, name);
        }
    }

    // Creates or overwrites the record of a row. createdMillis and duration also go into
    // threadCpuTimes and threadWallTimes under the thread id, and the thread caches and
    // idleThreads are dropped so they are rebuilt from the new record.
    public void setThreadRecord(int row, int id, int tableIndex, int connectionName, int threadId, long allocatedBytes, int allocatedObjects, long createdMillis, long duration) {
        StatsRecord data = threads.get(row);
        if (data == null) {
            data = new StatsRecord();
            threads.set(row, data);
        }

        data.nameId = id;
        data.tableIndex = tableIndex;
        data.state = connectionName;
        data.threadId = threadId;
        data.allocatedBytes = allocatedBytes;
        data.allocatedObjects = allocatedObjects;
        data.createdMillis = createdMillis;
        data.duration = duration;

        threadCpuTimes.put(threadId, createdMillis);
        threadWallTimes.put(threadId, duration);

        threadsCache = null;
        threadNames = null;
        idleThreads.reset();
    }

    // If a record already exists, its cached MethodProbe is dropped so getOrLoadMethod rebuilds it;
    // ids beyond the cache length were never cached. The parameter names do not match the fields
    // they fill; the assignments below decide where each value goes.
    public void setMethodRecord(int id, int className, int returnType, int argumentTypes, int annotation, int localVariableTable, int sourceFile) {
        MethodRecord data = methods.get(id);
        if (data == null) {
            data = new MethodRecord();
            methods.set(id, data);
        }
        else {
            if (id < tableCache.length) {
                tableCache[id] = null;
            }
        }

        data.classNameId = className;
        data.nameId = returnType;
        data.signatureId = argumentTypes;

        data.packageNameId = annotation;

        data.returnTypeId = localVariableTable;
        data.sourceFileId = sourceFile;
    }

    // Appends the row for frame id; the constructor uses it for frame 0 in live mode.
    public void addFrame(int id) {
        frames.addRow(id);
    }

    public int getFrameParent(int id) {
        return frames.getParent(id);
    }

    public int getFrameFirstChild(int id) {
        return frames.getFirstChild(id);
    }

    public int getFrameNextSibling(int id) {
        return frames.getNextSibling(id);
    }

    public int getFrameCodePoint(int id) {
        return frames.getCodePoint(id);
    }

    // Method id of a frame, decoded from its code point by resolveMethodId.
    public int getFrameMethodId(int id) {
        return resolveMethodId(getFrameCodePoint(id));
    }

    public long getCallCount(int id) {
        return callCounts.get(id);
    }

    public long getCallCountFor(MethodProbe methodInfo) {
        return getCallCount(methodInfo.getId());
    }

    public long getAllocObjectCount(int id) {
        return allocObjectCounts.get(id);
    }

    // Decodes the code point and returns the cached or newly built MethodProbe.
    public MethodProbe getMethodOf(int codePoint) {
        int methodId = resolveMethodId(codePoint);

        return getOrLoadMethod(methodId);
    }

    // Non-negative ids are returned unchanged. In the short form the low 19 bits are the method
    // id, so 0xC0180005 gives 5. Otherwise the codePoints entry at the index with the sign bit
    // cleared supplies it, and a missing entry fails in getRequired.
    private int resolveMethodId(int id) {
        if (id >= 0) return id;

        if ((id & FLAG_SHORT_FORM) != 0) {
            return id & MAX_SHORT_INDEX;
        }

        Range entry = codePoints.getRequired(id & ~FLAG_INDEXED);
        return entry.start;
    }

    // Same decoding, but a missing codePoints entry gives 0 instead of failing.
    private int resolveMethodIdOrZero(int id) {
        if (id >= 0) return id;

        if ((id & FLAG_SHORT_FORM) != 0) {
            return id & MAX_SHORT_INDEX;
        }

        Range entry = codePoints.get(id & ~FLAG_INDEXED);
        return entry == null ? 0 : entry.start;
    }

    // The count carried by a frame's code point, 0 for code point 0 or a plain method id. When the
    // platform has line numbers and the frame's parent is above 0, the count goes through
    // mapLineNumber with the class name of the parent frame's method.
    public int getExpandedCount(int id) {
        int codePoint = getFrameCodePoint(id);
        if (codePoint == 0) return 0;

        int extra = getExtraCount(codePoint);

        if (platformInfo.hasLineNumbers()) {
            int parent = getFrameParent(id);
            if (parent > 0) {
                String className = getMethod(parent).getClassName().getName();

                return platformInfo.mapLineNumber(extra, className);
            }
        }

        return extra;
    }

    // Short form: bits 19 to 29. For 0xC0180005 the shift by 19 keeps the sign, but masking with
    // 2047 leaves 3. Indexed form: the end of the codePoints entry.
    public int getExtraCount(int codePoint) {
        if (codePoint >= 0) return 0;

        if ((codePoint & FLAG_SHORT_FORM) != 0) {
            return (codePoint >> SHORT_FORM_SHIFT) & MAX_SHORT_COUNT;
        }

        Range entry = codePoints.getRequired(codePoint & ~FLAG_INDEXED);
        return entry.end;
    }

    // Packs a method id and a count into one code point. A count of 0 or less returns the plain
    // id. Method 5 with count 3 fits the short form and gives 0xC0180005 without touching
    // codePoints. Method 600000 does not fit 19 bits, so the (count, id) pair is looked up in map;
    // if new, it becomes codePoints entry size(), say 12, and 12 | FLAG_INDEXED is stored and
    // returned. Such a result always has the sign bit set, so a 0 from map.get can only mean the
    // pair is new.
    public int internMethodId(LongIntMap map, int methodId, int count) {
        if (count <= 0) return methodId;

        if (methodId <= MAX_SHORT_INDEX && count <= MAX_SHORT_COUNT) {
            methodId |= FLAG_SHORT_FORM | FLAG_INDEXED;
            methodId |= count << SHORT_FORM_SHIFT;
            return methodId;
        }

        long pair = PackedIds.pack(count, methodId);
        int codePoint = map.get(pair);

        if (codePoint != 0) {
            return codePoint;
        }

        codePoint = codePoints.size();

        Range code = getRangeOf(codePoint);
        code.start = methodId;
        code.end = count;

        codePoint |= FLAG_INDEXED;
        map.put(pair, codePoint);

        return codePoint;
    }

    // Refills map from codePoints with the same (end, start) packing as internMethodId, so later
    // interning reuses existing entries instead of adding duplicates.
    public void exportMethodIds(LongIntMap map) {
        for (CountedSource<Range> entry : codePoints) {
            Range code = entry.take();
            long pair = PackedIds.pack(code.end, code.start);
            map.put(pair, entry.size() | FLAG_INDEXED);
        }
    }

    public void setFirstChild(int id, int value) {
        frames.setFirstChild(id, value);
    }

    public void setNextSibling(int id, int value) {
        frames.setNextSibling(id, value);
    }

    public void setCodePoint(int id, int value) {
        frames.setCodePoint(id, value);
    }

    public void setFrameParent(int id, int value) {
        frames.setParent(id, value);
    }

    // Valid only for the tables that tableFor accepts.
    public int getTableSize(int table) {
        return tableFor(table).size();
    }

    // Reads one int column of an event row. The table must have a valid id and the row and column
    // must be non-negative; an empty row gives 0. The offset comes from the table's column, so the
    // row is taken to belong to that table.
    public int getIntValue(EventTable table, int row, int column) {
        checkTableIndex(table.tableId);
        checkNonNegative(row);
        checkNonNegative(column);

        IndexBuffer rowInfo = events.get(row);
        if (rowInfo == null) return 0;

        int offset = ((EventColumn) table.getColumns().get(column)).offset;

        return rowInfo.values[offset];
    }

    // A long column spans two ints starting at the column offset, joined by PackedIds.pack.
    public long getValue(EventTable table, int row, int column) {
        checkTableIndex(table.tableId);
        checkNonNegative(row);
        checkNonNegative(column);

        IndexBuffer rowInfo = events.get(row);
        if (rowInfo == null) return 0;

        int offset = ((EventColumn) table.getColumns().get(column)).offset;

        return PackedIds.pack(rowInfo.values[offset], rowInfo.values[offset + 1]);
    }

    // Marks every frame in the inclusive range fromRow..toRow whose code point resolves to
    // methodId; frames with code point 0 are skipped.
    public void collectRowsOf(EventRef collector, int methodId, int fromRow, int toRow) {
        for (int i = fromRow; i <= toRow; i++) {
            int codePoint = getFrameCodePoint(i);
            if (codePoint == 0) continue;

            int extractedMethodId = resolveMethodId(codePoint);
            if (extractedMethodId != methodId) continue;

            collector.mark(i);
        }
    }

    // populate is passed through to the PairIndex.
    public int findFrameIndex(int first, int second, boolean populate) {
        return stringIndexer.getOrAssign(first, second, populate);
    }

    // Next free method id, never 0, with its slot reserved.
    public int ensureMethodCapacity() {
        int methodId = Math.max(methods.size(), 1);
        methods.reserve(methodId);
        return methodId;
    }

    // Appends a new frame at the end and returns its id; frame 0 must already exist, as in live
    // mode, where the constructor adds it.
    public int ensureFrameCapacity() {
        int frameId = frames.size();
        if (frameId <= 0) {
            Asserts.fail();
        }

        frames.addRow(frameId);
        return frameId;
    }

    // Ids 0 to 11 read the fixed counters and 12 and up fail, except 1000, which adds counters 7
    // and 8 with negatives counted as 0 and gives -1 only when both are negative: -1 and 40 give
    // 40. A negative id -k looks up key k among the block's extra pairs and returns its value. An
    // empty row or an absent key gives 0.
    public int getTelemetryValue(int row, int id) {
        SampleBlock data = telemetry.get(row);
        if (data == null) return 0;

        if (id >= 0) {
            if (id == 1000) {
                int built_in = data.counters[7];
                int ext = data.counters[8];

                if (built_in < 0 && ext < 0) {
                    return -1;
                }

                return Math.max(built_in, 0) + Math.max(ext, 0);
            }

            if (id >= 12) {
                throw new UnexpectedValueException(id);
            }

            return data.counters[id];
        }
        else {
            int key = -id;
            int[] keys = data.starts;
            for (int i = 0; i < keys.length; i++) {
                if (keys[i] == key) {
                    return data.ends[i];
                }
            }
        }

        return 0;
    }

    // Looks up two extra telemetry keys in one scan and packs both values with PackedIds.pack,
    // value1 first. The scan stops once both are found; a key not found contributes 0, and a
    // missing row gives 0.
    public long getPairedTelemetry(int row, int key1, int key2) {
        if (row < 0) {
            throw new UnexpectedValueException(row);
        }

        if (key1 <= 0) {
            throw new UnexpectedValueException(key1);
        }

        if (key2 <= 0) {
            throw new UnexpectedValueException(key2);
        }

        SampleBlock data = telemetry.get(row);
        if (data == null) return 0;

        int value1 = 0;
        int value2 = 0;
        int count = 0;
        int[] keys = data.starts;
        for (int i = 0; i < keys.length; i++) {
            int key = keys[i];
            if (key == key1) {
                value1 = data.ends[i];
                count++;
            }
            else if (key == key2) {
                value2 = data.ends[i];
                count++;
            }

            if (count == 2) {
                break;
            }
        }

        return PackedIds.pack(value1, value2);
    }

    // Read on first use and kept; it is at least 1, so it is never recomputed.
    private int processorCount;

    public int getProcessorCount() {
        if (processorCount == 0) {
            processorCount = Math.max(getIntProperty("tele.processor_count"), 1);
        }

        return processorCount;
    }

    // The key is the string id of the clock property name, looked up without adding it; if that
    // name was never registered, the clock is 0. The stored value is multiplied by 1000.
    public final long getClockNs(int tickCount) {
        int clockId = getOrAddStringId("tele.clock_sec", false);
        if (clockId <= 0) {
            return 0;
        }

        return getTelemetryValue(tickCount, -clockId) * 1000L;
    }

    // Checks that the snapshot directory was created, is a directory and is writable, each failure
    // giving a user message. The writer is constructed only for the work of its constructor, which
    // is given the file; any failure there deletes the file and is rethrown as a CleanupException
    // with the path.
    public File captureSnapshot(String ownerName, String pid, String platformInfo, String waitingTech, long waitingSince, int holdersCount, long snapshotNs, long callSamplingCount) {
        File snapshotDir = SnapshotDir.getSnapshotDir();

        FileUtils2.makeDirectories(snapshotDir);

        if (!snapshotDir.exists()) {
            throw new CleanupException("Snapshot directory does not exist: " + snapshotDir.getAbsolutePath());
        }

        if (!snapshotDir.isDirectory()) {
            throw new CleanupException("Path to snapshot directory does not represent a directory: " + snapshotDir.getAbsolutePath());
        }

        if (!java.nio.file.Files.isWritable(snapshotDir.toPath())) {
            throw new CleanupException("User " + System.getProperty("user.name") + " has no write access to the directory " + snapshotDir.getAbsolutePath());
        }

        File file = Agent.suggestSnapshotFile(ownerName, snapshotDir, pid, holdersCount, ".snapshot");
        String fileName = FileUtils2.canonicalPath(file);

        try {
            // Flags start from callSamplingCount, and with telemetry on the value 8 is ORed in, so
            // 1 becomes 9.
            long flags = callSamplingCount;

            if (telemetryEnabled) {
                flags |= 8L;
            }

            //noinspection UnusedAssignment
            SnapshotWriter ignored = new SnapshotWriter(this, file, pid, platformInfo, waitingTech, waitingSince, snapshotNs, flags);
        }
        catch (Exception e) {
            FileUtils2.deleteFile(file);

            throw new CleanupException("Cannot capture snapshot " + fileName, e);
        }

        return file;
    }

    @Override
    public void updateTables(DataInputStream source) {
        BinaryReader buffer = new BinaryReader(new BufferedInputStream(source), streamSource, -1);

        try {
            while (true) {
                int tableIndex = buffer.getBlockSize();

                journal.writeInt(tableIndex);

                if (tableIndex == -1) {
                    journal.finish();
                    break;
                }

                copyTableRows(buffer, tableIndex);
            }
        }
        catch (IOException e) {
            throw new SnapshotException(streamSource, e);
        }
    }

    // Replays with all old stamps at 0, so in live mode no table is cleared for a generation
    // change and telemetry is post-processed from row 0.
    public void reloadAll() {
        updateStampsAndLoad(new int[T_LAST + 1]);
    }

    // Applies the journal, then rebuilds all derived state. oldStamps are the modification stamps
    // from before the update: the T_TABLE_GENERATION entry selects the generation rows to check,
    // and the T_TELEMETRY entry the first telemetry row to post-process.
    public void updateStampsAndLoad(int[] oldStamps) {
        boolean anyRows = false;

        ByteList buffer = journal.getData();

        // The journal bytes are read as one stream, with their length passed as the known size.
        BinaryReader in = new BinaryReader(new ByteArrayInputStream(buffer.toArray(), 0, buffer.size()), streamSource, buffer.size());

        try {
            while (true) {
                int table = in.readIntOrEof();
                if (table == -1) {
                    break;
                }

                if (readTableRows(in, table)) {
                    anyRows = true;
                }
            }
        }
        finally {
            // Released even when reading a row throws.
            journal.release();
        }

        // In file mode, more than a million thread frame index rows with no frames at all is taken
        // as a truncated file. A report of table sizes, properties, the first strings and heap
        // storage is logged and a user-facing exception thrown; a failure while describing the
        // stats does not stop the report.
        if (controller == null && threadFrameIndex.size() > 1000000 && frames.size() == 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("snapshot truncated:\n");
            builder.append("DB: file=").append(getSnapshotFile()).append('\n');
            builder.append('\n');

            try {
                builder.append(describeStats());
            }
            catch (Throwable e) {
                builder.append("failed\n");
            }

            builder.append("Properties:\n");
            appendProperties(builder);
            builder.append('\n');

            builder.append("Strings:\n");
            appendStrings(builder, 50);
            builder.append('\n');

            {
                HeapSnapshot loaderInfo = getHeapSnapshot();
                if (loaderInfo != null) {
                    builder.append('\n');
                    builder.append(loaderInfo.describeStorage());
                    builder.append('\n');
                }
            }

            CleanupException exception = new CleanupException("The snapshot file seems truncated and cannot be opened");
            Log.error(builder.toString(), exception);
            throw exception;
        }

        if (controller != null) {
            // This loop only checks whether any old stamp is non-zero, and the break makes its
            // body run at most once. Every table generation row above the old generation stamp
            // then names a table whose generation changed, and that table is cleared before the
            // new data is used.
            for (int oldStamp : oldStamps) {
                if (oldStamp == 0) continue;

                RecordCursor<EmptyRecord> iterator = new RecordCursor<>(tableGenerations, oldStamps[T_TABLE_GENERATION]);
                while (iterator.hasNextAbove()) {
                    int tableIndex = iterator.skip();

                    if (tableIndex == T_THREAD_FRAME_INDEX) {
                        threadFrameIndex.clear();
                    }
                    else if (tableIndex == T_CPU) {
                        cpuStats.clear();
                    }
                    else if (tableIndex == T_FRAME) {
                        Log.info("warning: T_FRAME generation changed");
                        frames.clear();
                    }
                    else if (tableIndex == T_CALL_COUNT) {
                        Log.info("warning: T_CALL_COUNT generation changed");
                        callCounts.clear();
                    }
                    else if (tableIndex == T_ALLOC_OBJECT_COUNT) {
                        Log.info("warning: T_ALLOC_OBJECT_COUNT generation changed");
                        allocObjectCounts.clear();
                    }
                    else if (tableIndex == T_ALLOC_POINT) {
                        Log.info("warning: T_ALLOC_POINT generation changed");
                        allocPoints.clear();
                    }
                    else {
                        tableFor(tableIndex).clear();
                    }
                }
                break;
            }

            long status = controller.getStatusCached();

            // Status bit 0x8000 turns telemetry on; otherwise it follows CPU tracing while CPU
            // profiling is on, and keeps its value when neither applies.
            if ((status & 0x8000L) != 0) {
                telemetryEnabled = true;
            }
            else if (Controller.isCPUProfiling(status)) {
                telemetryEnabled = Controller.isCPUTracing(status);
            }

            // Fixup
            {
                // Entries carrying the KeyUtil flag are reset to 0.
                LongArray tfi = threadFrameIndex;

                for (int i = 0; i < tfi.size(); i++) {
                    long value = tfi.get(i);
                    if (KeyUtil.hasFlag(value)) {
                        tfi.set(i, 0);
                    }
                }
            }

            // Telemetry
            {
                // When the property is present, the telemetry buffer start moves to the row it
                // gives.
                Integer index = getIntPropertyOrNull("yjp.telemetry.new.start.index");
                if (index != null) {
                    telemetry.setStart(index);
                }
            }
        }

        // Order matters here: method frame ranges and recursion marks come first, then the string
        // pair index. The event index below must be rebuilt before loadCpuRecords, whose row scan
        // walks allEventIndices.
        retrieveJeeRecords();
        computeTableTree();

        stringIndexer.fillFromValues();
        topTableNames.clear();

        {
            String value = getStringProperty("yjp.full.top.table.names");
            if (value != null && !value.isEmpty()) {
                String[] segments = value.split("\n");
                Collections.addAll(topTableNames, segments);
            }
        }

        // Every event table's row and key lists are cleared and rebuilt from events, so a table
        // sees only rows still present.
        mainIndexMap.clear();
        rowCounts.clear();
        for (EventTable table : getTables()) {
            table.rows.clear();
            table.keys.clear();
        }

        // entry.size() is the events row, so the map goes from record id to row.
        for (CountedSource<IndexBuffer> entry : events) {
            int row = entry.size();
            IndexBuffer record = entry.take();
            int tableIndex = record.recordId;
            mainIndexMap.put(tableIndex, row);
        }

        this.allEventIndices = mainIndexMap.keys();

        Arrays.sort(allEventIndices);

        parentIndex.clear();

        // Walking record ids in ascending order gives each table its rows sorted by record id;
        // rowCounts keeps the running count, so a table's third record maps to 3.
        for (int row : allEventIndices) {
            int index = mainIndexMap.get(row);

            EventTable table = getTableForRow(index);
            if (table == null) continue;
            table.rows.add(index);
            table.keys.add(row);

            rowCounts.put(row, table.rows.size());

            // Child rows are indexed under the parent id from the table's parent column, when the
            // table has one.
            ForeignKeyColumn parent = table.getParentColumn();
            if (parent != null) {
                int parentId = parent.getIntValue(index);
                if (parentId != 0) {
                    parentIndex.add(parentId, index);
                }
            }
        }

        long startedAt = System.currentTimeMillis();

        loadCpuRecords();

        long elapsed = System.currentTimeMillis() - startedAt;
        if (elapsed > 50) {
            Log.info("retrieveJeeRecords: " + jeeRecords.zeroCount + '/' + jeeRecords.nonZeroCount + ' ' + elapsed + " ms");
        }

        // Aggregators are rebuilt only when the replay read event rows, the only case in which
        // readTableRows returns true.
        if (anyRows) {
            if (aggregator != null) {
                aggregator.rebuild();
            }

            for (Aggregator aggregator : aggregators) {
                aggregator.rebuild();
            }
        }

        // Pools are rebuilt from the properties on next use.
        poolsAll = null;
        poolsNonHeap = null;

        // The old telemetry stamp is the row that the post-processing scan starts from.
        processTelemetryRows(oldStamps[T_TELEMETRY]);
    }

    // Flags each state in the given telemetry rows whose top frame (parentId) is a native method,
    // which a running thread shows as waiting in native. The bit is ORed in, so processing a row
    // again leaves it unchanged.
    private void processTelemetryRows(int tableGenerationStamp) {
        BlockIterator iterator = getRowIterator(tableGenerationStamp);

        while (iterator.isActive()) {
            int tick_index = iterator.getLevel();

            SampleBlock row = telemetry.getRequired(tick_index);

            CallNode[] record_states = row.nodes;
            for (CallNode state : record_states) {
                if (isNativeMethod(state.parentId)) {
                    state.count |= CallNode.FLAG_IN_NATIVE;
                }
            }
        }

        // Listeners get onAttach after every reload, whether or not any rows changed.
        notifyListenersAdded();
    }

    // In live mode the totals restart each time; in file mode they are added onto the existing
    // buckets. Without a CPU start time nothing is collected; otherwise only calls within the CPU
    // profiling window are counted.
    private void loadCpuRecords() {
        if (controller != null) {
            jeeRecords.clear();
        }

        long startNs = getCpuStartNs();
        if (startNs <= 0) {
            return;
        }

        long endNs = getCpuEndNs();

        TimeFilter collector = new RangeFilter(this, startNs, endNs);
        collectJspAndDbStats(jeeRecords, collector);
    }

    // One collectCallStats pass per technology table, all adding into resultBefore. The database
    // passes share dependencyTables, so a call nested inside another database call on the same
    // thread, whatever its table, is not referenced; the web and JNDI passes see only their own
    // table. The two prepared statement passes take their command text from the parent table.
    public void collectJspAndDbStats(CallBuckets resultBefore, TimeFilter filter) {
        collectCallStats(resultBefore, DataSourceType.WEB, null, PersistenceProvider.NONE, "JSP/Servlet", filter, false);

        String[] dependencyTables = {
                "SQL.Statement.Query",
                "SQL.Prepared Statement.Query",
                "SQL.Prepared Statement.Open",
                "MongoDB",
                "HBase",
                "Cassandra",
                "JPA/Hibernate",
                "JPA/EclipseLink",
                "JPA/DataNucleus",
                "JPA/OpenJPA",
        };

        collectCallStats(resultBefore, DataSourceType.DATABASE, dependencyTables, PersistenceProvider.NONE,
                "SQL.Statement.Query", filter, false
        );

        collectCallStats(resultBefore, DataSourceType.DATABASE, dependencyTables, PersistenceProvider.NONE,
                "SQL.Prepared Statement.Query", filter, true
        );

        collectCallStats(resultBefore, DataSourceType.DATABASE, dependencyTables, PersistenceProvider.NONE,
                "SQL.Prepared Statement.Open", filter, true
        );

        collectCallStats(resultBefore, DataSourceType.DATABASE, dependencyTables, PersistenceProvider.MONGO_DB,
                "MongoDB", filter, false
        );

        collectCallStats(resultBefore, DataSourceType.DATABASE, dependencyTables, PersistenceProvider.HBASE,
                "HBase", filter, false
        );

        collectCallStats(resultBefore, DataSourceType.DATABASE, dependencyTables, PersistenceProvider.CASSANDRA,
                "Cassandra", filter, false
        );

        collectCallStats(resultBefore, DataSourceType.DATABASE, dependencyTables, PersistenceProvider.JPA_HIBERNATE,
                "JPA/Hibernate", filter, false
        );

        collectCallStats(resultBefore, DataSourceType.DATABASE, dependencyTables, PersistenceProvider.JPA_ECLIPSE_LINK,
                "JPA/EclipseLink", filter, false
        );

        collectCallStats(resultBefore, DataSourceType.DATABASE, dependencyTables, PersistenceProvider.JPA_DATA_NUCLEUS,
                "JPA/DataNucleus", filter, false
        );

        collectCallStats(resultBefore, DataSourceType.DATABASE, dependencyTables, PersistenceProvider.JPA_OPEN_JPA,
                "JPA/OpenJPA", filter, false
        );

        collectCallStats(resultBefore, DataSourceType.JNDI, null, PersistenceProvider.NONE,
                "JNDI", filter, false
        );
    }

    // Walks every event record in record id order and keeps finished rows of the named tables
    // whose start and end both match the filter for their thread. A row that starts before the end
    // of the last kept row on the same thread is dropped, across all named tables: with a kept
    // call from 100 to 200, one from 150 to 180 is skipped and one from 250 to 300 is kept.
    // Unknown table names are ignored.
    private IntSet findRowsInRange(TimeFilter dt, String[] requestedTables) {
        HashSet<EventTable> requested = new HashSet<>();
        for (String name : requestedTables) {
            EventTable table = getTableByName(name);
            if (table == null) continue;

            requested.add(table);
        }

        IntSet validRows = new IntSet();
        IntLongMap connectionTip = new IntLongMap();

        for (int index : allEventIndices) {
            int rowId = mainIndexMap.get(index);
            EventTable table = getTableForRow(rowId);
            if (table == null) continue;

            if (!requested.contains(table)) continue;

            int connectionId = table.getThreadAt(rowId);
            long callStart = table.getStartTime(rowId);
            long callEnd = table.getEndTime(rowId);

            if (table.isUnfinished(rowId)) continue;

            if (!dt.matches(callStart, connectionId)) continue;
            if (!dt.matches(callEnd, connectionId)) continue;

            // connectionTip holds the end of the last kept row per thread; rows dropped by any
            // test leave it unchanged.
            if (callStart < connectionTip.get(connectionId)) continue;
            connectionTip.put(connectionId, callEnd);

            validRows.add(rowId);
        }
        return validRows;
    }

    // Adds up one event table's calls into TechnologyRef entries keyed by command text, hint and
    // call type, once globally (connection 0) and once per thread. A call counts only when it is
    // finished, lies wholly inside the filter's time and has both a command and a frame. New
    // entries are added to resultBefore, and in file mode global ones also go to the technology
    // list of categoryId.
    private void collectCallStats(CallBuckets resultBefore, DataSourceType categoryId, String[] dependencyTables, PersistenceProvider techType, String tableName, TimeFilter filter, boolean shouldExpand) {
        EventTable table = getTableByName(tableName);
        if (table == null) return;

        // Without dependency tables, the reference scan covers this table alone.
        if (dependencyTables == null) {
            String[] excluded = {
                    tableName,
            };

            dependencyTables = excluded;
        }

        IntSet referenced = findRowsInRange(filter, dependencyTables);

        ForeignKeyColumn parentColumn;
        StringValue commandColumn;
        StringValue hintColumn;

        // Expanded tables take the command from the parent row's text column through the parent
        // foreign key and have no hint; a table without a parent column yields nothing.
        if (shouldExpand) {
            parentColumn = table.getParentColumn();
            if (parentColumn == null) return;

            EventTable parentTable = table.getParentTable();
            if (parentTable == null) {
                Asserts.fail();
            }
            commandColumn = parentTable.getFirstTextColumn();
            hintColumn = null;
        }
        else {
            parentColumn = null;
            commandColumn = table.getFirstTextColumn();
            hintColumn = table.getHintColumn();
        }

        // A table without a text column yields nothing.
        if (commandColumn == null) return;

        HashMap<ConnectionInfo, TechnologyRef> results = new HashMap<>();
        ObjectLongMap<Key> seen = new ObjectLongMap<>();

        BitSetCursor iterator = cursorFor(table);
        while (iterator.hasNext()) {
            int rowId = iterator.next();

            if (table.isUnfinished(rowId)) continue;

            long callStart = table.getStartTime(rowId);
            long callEnd = table.getEndTime(rowId);

            // Unlike findRowsInRange, only times are tested here, not threads.
            if (!filter.matchesTime(callStart)) continue;
            if (!filter.matchesTime(callEnd)) continue;

            int commandId = parentColumn != null ? parentColumn.getIntValue(rowId) : rowId;
            String command = commandColumn.formatText(commandId, "");
            if (command.isEmpty()) continue;

            int metadataPairId = table.getThreadAt(rowId);
            int classId = table.getFrameAt(rowId);
            // Rows without a frame are skipped, since the frame is part of every key.
            if (classId == 0) continue;

            String hint;
            CallType typeHint;

            // The NoSQL and JPA tables need a hint column and derive the call type from the
            // command; the others use the command itself as the hint with the default type.
            if (techType == PersistenceProvider.MONGO_DB ||
                techType == PersistenceProvider.HBASE ||
                techType == PersistenceProvider.CASSANDRA ||
                techType == PersistenceProvider.JPA_HIBERNATE ||
                techType == PersistenceProvider.JPA_ECLIPSE_LINK ||
                techType == PersistenceProvider.JPA_DATA_NUCLEUS ||
                techType == PersistenceProvider.JPA_OPEN_JPA
            ) {
                if (hintColumn == null) continue;

                hint = hintColumn.formatText(rowId, "");

                if (techType == PersistenceProvider.MONGO_DB) {
                    typeHint = CallType.lookupQueryKind(command);
                }
                else if (techType == PersistenceProvider.HBASE) {
                    typeHint = CallType.lookupStatementKind(command);
                }
                else if (techType == PersistenceProvider.CASSANDRA) {
                    typeHint = CallType.DEFAULT;
                }
                else if (techType == PersistenceProvider.JPA_HIBERNATE) {
                    typeHint = CallType.lookupCallType(command, JpaProvider.HIBERNATE);
                }
                else if (techType == PersistenceProvider.JPA_ECLIPSE_LINK) {
                    typeHint = CallType.lookupCallType(command, JpaProvider.ECLIPSE_LINK);
                }
                else if (techType == PersistenceProvider.JPA_DATA_NUCLEUS) {
                    typeHint = CallType.lookupCallType(command, JpaProvider.DATA_NUCLEUS);
                }
                else if (techType == PersistenceProvider.JPA_OPEN_JPA) {
                    typeHint = CallType.lookupCallType(command, JpaProvider.OPEN_JPA);
                }
                else {
                    throw new UnexpectedValueException(techType);
                }
            }
            else {
                hint = command;
                typeHint = CallType.DEFAULT;
            }

            // Per thread, hint and call type, a call that starts before the end of the last
            // counted one is nested in it and skipped, so re-entrant calls are not counted twice.
            Key seenMarker = new Key(this, metadataPairId, hint, typeHint);
            if (callStart < seen.get(seenMarker)) {
                continue;
            }
            seen.put(seenMarker, callEnd);

            // Whether this row passed the shared reference scan; it is part of the key, so
            // referenced and unreferenced calls are totalled apart.
            boolean anyRecord = referenced.contains(rowId);

            ConnectionInfo info;

            long timeNs = callEnd - callStart;
            // Totals are kept in microseconds, while maxTime stays in nanoseconds. A 2,500,000 ns
            // call adds 2500 to count (the time that the views read) and is compared as 2,500,000
            // against maxTime; totalTime counts the calls.
            long time = timeNs / 1000;

            // Technology lists are filled only in file mode.
            boolean stackPresent = snapshotFile != null;
            // The row's table index in the store, kept for the longest call.
            int live = table.store.getRowTableIndex(rowId);

            // Iteration 0 totals the call under connection 0 for all threads; iteration 1 totals
            // it under its own thread.
            for (int iteration = 0; iteration < 2; iteration++) {
                boolean showGlobals = iteration == 0;
                int connectionId = showGlobals ? 0 : metadataPairId;

                info = new ConnectionInfo(anyRecord, connectionId, classId, hint, typeHint);

                TechnologyRef result = results.get(info);

                if (result == null) {
                    // The kind of TechnologyRef depends first on the technology and then on the
                    // category; Cassandra entries name a class method with the command and hint.
                    if (techType == PersistenceProvider.MONGO_DB ||
                        techType == PersistenceProvider.HBASE ||
                        techType == PersistenceProvider.JPA_HIBERNATE ||
                        techType == PersistenceProvider.JPA_ECLIPSE_LINK ||
                        techType == PersistenceProvider.JPA_DATA_NUCLEUS ||
                        techType == PersistenceProvider.JPA_OPEN_JPA
                    ) {
                        result = TechnologyRef.ofTechnology(classId, hint, typeHint);
                    }
                    else if (techType == PersistenceProvider.CASSANDRA) {
                        result = TechnologyRef.ofClassMethod(classId, command, hint);
                    }
                    else if (categoryId == DataSourceType.DATABASE) {
                        result = TechnologyRef.ofName(classId, hint);
                    }
                    else if (categoryId == DataSourceType.WEB) {
                        result = TechnologyRef.ofTechnology(classId, hint, CallType.JSP_CALL);
                    }
                    else if (categoryId == DataSourceType.JNDI) {
                        result = TechnologyRef.ofTechnology(classId, hint, CallType.JNDI_CALL);
                    }
                    else {
                        throw new UnexpectedValueException(categoryId);
                    }

                    results.put(info, result);

                    if (stackPresent && iteration == 0) {
                        getRefs(categoryId).add(result);
                    }

                    resultBefore.add(connectionId, classId, result);
                }

                result.count += time;
                result.totalTime++;
                result.selected = anyRecord;

                // status and lastTime follow the longest call: calls of 3,000,000 and 5,000,000 ns
                // leave lastTime at 5,000,000 and status at the second call's row index. While
                // status is still 0, any call sets them.
                if (result.status == 0 || timeNs > result.lastTime) {
                    result.status = live;
                    result.lastTime = timeNs;
                }
            }
        }
    }

    // For each frame id from 1 up, records in the frame's MethodProbe the first and last frame id
    // that resolve to it; -1 marks an unset first id. Every frame from 1 must resolve to a method,
    // or getMethodRequired fails.
    private void retrieveJeeRecords() {
        int methodCount = getTableRowCount();
        for (int i = 1; i < methodCount; i++) {
            MethodProbe info = getMethod(i);

            if (info.getFirstId() == -1) {
                info.setFirstId(i);
            }

            if (i > info.getLastId()) {
                info.setLastId(i);
            }
        }
    }

    // Drops every cached MethodProbe and recomputes each method's first and last frame ids.
    public void resetCaches() {
        Arrays.fill(tableCache, null);
        retrieveJeeRecords();
    }

    // With no filter, one aggregator is made and reused. Each filtered request makes a new one and
    // registers it, so reloads rebuild it too.
    public Aggregator getAggregator(EventFilter dt) {
        if (dt == null) {
            if (aggregator == null) {
                aggregator = new Aggregator(this, null);
            }

            return aggregator;
        }
        else {
            Aggregator result = new Aggregator(this, dt);
            aggregators.add(result);
            return result;
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    // Threads
    //------------------------------------------------------------------------------------------------------------------

    public ProfileThread getProfileThread(int id) {
        getExtThreads();

        return getOrCreateThread(id);
    }

    private ProfileThread getOrCreateThread(int id) {
        ProfileThread thread = threadCache.get(id);
        if (thread == null) {
            thread = new ProfileThread(this, id);
            threadCache.put(id, thread);
        }
        return thread;
    }

    // Cached until setThreadRecord clears it. Threads whose record has state 0 are left out and
    // dropped from threadCache; the others get state, group, allocated bytes and whether they
    // allocated, in the order of the thread table.
    public ProfileThread[] getExtThreads() {
        if (threadsCache != null) {
            return threadsCache;
        }

        ArrayList<ProfileThread> result = new ArrayList<>();
        for (CountedSource<StatsRecord> entry : threads) {
            StatsRecord data = entry.take();

            int state = data.state;

            if (state == 0) {
                threadCache.remove(data.threadId);
                continue;
            }

            ProfileThread thread = getOrCreateThread(data.threadId);
            thread.state = state;
            thread.groupIndex = data.tableIndex;
            thread.allocatedBytes = data.allocatedBytes;
            thread.hasAllocations = data.allocatedObjects != 0;
            result.add(thread);
        }

        threadsCache = result.toArray(new ProfileThread[0]);
        return threadsCache;
    }

    // The thread of a thread record number, the form in which heap objects name their allocating thread.
    public ProfileThread getClassRef(int trn) {
        StatsRecord record = threads.get(trn);
        return getThreadOrDefault(record == null ? 0 : record.threadId);
    }

    // An id not in threadCache after the refresh falls back to thread 1.
    public ProfileThread getThreadOrDefault(int id) {
        getExtThreads();

        return getOrCreateThread(threadCache.get(id) == null ? 1 : id);
    }

    //------------------------------------------------------------------------------------------------------------------

    public ArrayList<TechnologyRef> getRefs(DataSourceType category) {
        return technologyLists[category.ordinal()];
    }

    // Gives "#3: name" from the generation's name string; a missing generation fails.
    public String describeCallFrame(int callFrame) {
        StringBuilder builder = new StringBuilder(64);
        builder.append('#');
        builder.append(callFrame);
        builder.append(": ");

        IndexEntry range = generations.getRequired(callFrame);
        String classMethodName = getStringById(range.nameId);

        builder.append(classMethodName);

        return builder.toString();
    }

    // Spans from the previous generation's time to this one's, with generation 1 starting at 0;
    // both ends are formatted as durations.
    public String describeTimeRange(int callFrame) {
        StringBuilder builder = new StringBuilder();

        long start;
        if (callFrame == 1) {
            start = 0;
        }
        else {
            start = generations.getRequired(callFrame - 1).timeFrame;
        }
        builder.append(Formats.formatDuration(start));

        builder.append(" - ");

        long end = generations.getRequired(callFrame).timeFrame;
        builder.append(Formats.formatDuration(end));

        return builder.toString();
    }

    // The result may be a merged method.
    public MethodProbe getMethodOrNull(int id) {
        if (id == 0) {
            return null;
        }

        if (id < 0) {
            throw new UnexpectedValueException(id);
        }

        // id is a frame id, and its code point gives the method.
        int codePoint = getFrameCodePoint(id);
        int methodId = resolveMethodId(codePoint);

        MethodProbe methodInfo = getOrLoadMethod(methodId);

        return methodInfo;
    }

    // Like getMethodOrNull, but a code point whose codePoints entry is missing gives null rather
    // than failing.
    public MethodProbe getMethodOrNullByIndex(int id) {
        if (id == 0) {
            return null;
        }

        if (id < 0) {
            throw new UnexpectedValueException(id);
        }

        int codePoint = getFrameCodePoint(id);
        int methodId = resolveMethodIdOrZero(codePoint);
        if (methodId == 0) {
            return null;
        }

        return getOrLoadMethod(methodId);
    }

    // Builds and caches the MethodProbe for a method id, growing the cache to methodId + 10240 when
    // needed. A method with no record gets an empty placeholder record, stored in methods, and the
    // name "unknown_<id>", so later lookups see the same record. Missing class or package names
    // become "unknown".
    public MethodProbe getOrLoadMethod(int methodId) {
        if (methodId >= tableCache.length) {
            // An id of 15000 with a 10240-slot cache gives 25240 slots; the old entries are copied
            // over.
            MethodProbe[] next = new MethodProbe[methodId + 10 * 1024];
            System.arraycopy(tableCache, 0, next, 0, tableCache.length);
            tableCache = next;
        }

        MethodProbe result = tableCache[methodId];

        if (result != null) {
            return result;
        }

        MethodRecord row = methods.get(methodId);
        String methodName;
        if (row == null) {
            row = new MethodRecord();
            methods.set(methodId, row);
            methodName = "unknown_" + methodId;
        }
        else {
            methodName = StringUtils.orDefault(getStringById(row.nameId), "unknown");
        }

        ClassName className = new ClassName(this, StringUtils.orDefault(getStringById(row.classNameId), "unknown"));

        String argTypes = getStringById(row.signatureId);

        MethodDescriptor argumentTypes;

        // Empty and "()" signatures share emptySignature; others are turned into descriptors and
        // interned, so equal descriptors share one string.
        if (StringUtils.isEmpty(argTypes) || "()".equals(argTypes)) {
            argumentTypes = emptySignature;
        }
        else {
            argTypes = MethodProbe.toDescriptor(argTypes, true).intern();
            argumentTypes = new MethodDescriptor(this, argTypes);
        }

        MethodName name = new MethodName(this, className, argumentTypes, methodName);

        ClassName packageName = new ClassName(this, StringUtils.orDefault(getStringById(row.packageNameId), "unknown"));

        String resultTypeName = getStringById(row.returnTypeId);
        resultTypeName = resultTypeName == null ? null : platformInfo.mapTypeName(resultTypeName);
        result = new MethodProbe(methodId, className, name, argumentTypes, packageName, resultTypeName);
        // The source file is mapped by the platform using the raw class name.
        result.sourceFile = platformInfo.mapSourceFile(getStringById(row.sourceFileId), className.getRawName());
        tableCache[methodId] = result;
        return result;
    }

    // id must be positive, and a null result fails the assertion.
    public MethodProbe getMethod(int id) {
        if (id <= 0) {
            throw new UnexpectedValueException(id);
        }
        MethodProbe result = getMethodOrNull(id);
        if (result == null) {
            Asserts.fail();
        }

        return result;
    }

    // The argument is read as a frame: when its method is marked merged, the frame's parent is
    // returned instead, otherwise the argument is returned unchanged.
    public int getMethodTargetId(int methodId) {
        MethodProbe methodInfo = getMethodOrNullByIndex(methodId);
        if (methodInfo != null && methodInfo.merged) {
            methodId = getFrameParent(methodId);
        }

        return methodId;
    }

    // The method that a frame's code point resolves to.
    public MethodProbe getFrameMethod(int frame) {
        return getMethodOf(getFrameCodePoint(frame));
    }

    // Drops the cached methods and loads every recorded one, so getThreadRows holds them all.
    public void reloadMethods() {
        Arrays.fill(tableCache, null);
        for (int id = 1; id < methods.size(); id++) {
            if (methods.get(id) != null) {
                getOrLoadMethod(id);
            }
        }
    }

    // The cache array itself, not a copy: slots of unloaded methods are null, and the length can
    // exceed the method count.
    public MethodProbe[] getThreadRows() {
        return tableCache;
    }

    // True for the recursive frames found by computeTableTree.
    public boolean isMarked(int row) {
        return markedRows.contains(row);
    }

    // The argument goes through getMethodOrNullByIndex, so it is read as a frame id; 0 and below,
    // or a frame without a method, give false.
    public final boolean isNativeMethod(int methodId) {
        if (methodId <= 0) return false;
        MethodProbe methodInfo = getMethodOrNullByIndex(methodId);
        return methodInfo != null && methodInfo.isNative;
    }

    // Depth-first walk of the frame tree from root 0 with an explicit stack, counting per method
    // how many frames on the current path resolve to it. A frame is marked when its method is
    // already on the path: for root, A(m1), B(m2), C(m1), C is marked. A -1 on the stack marks
    // where a frame's children begin; reaching it again pops the frame and decrements its method's
    // count. Root 0 is never counted.
    private void computeTableTree() {
        markedRows.clear();

        // Presized to the method cache length.
        IntCounterMap table = new IntCounterMap(tableCache.length, 1.0F);

        IntArrayValue rows = new IntArrayValue();
        rows.add(0);
        while (!rows.isEmpty()) {
            // A frame stays on the stack under its -1 marker until all children above it are done.
            int top = rows.get(rows.size() - 1);
            if (top == -1) {
                rows.removeAt(rows.size() - 1);

                int parent = rows.removeAt(rows.size() - 1);
                if (parent != 0) {
                    int parentTable = getFrameMethodId(parent);

                    table.add(parentTable, -1);
                }

                continue;
            }

            if (top != 0) {
                int tableIndex = getFrameMethodId(top);

                int size = table.get(tableIndex);
                if (size > 0) {
                    markedRows.add(top);
                }

                table.add(tableIndex, 1);
            }

            rows.add(-1);

            int child = getFrameFirstChild(top);
            // Children are pushed in sibling order, so they are visited last first; the order does
            // not change the marks.
            while (child != -1) {
                rows.add(child);
                child = getFrameNextSibling(child);
            }
        }
    }

    // Reads one table block: a row count, then per row its index, a stamp and, if the stamp is
    // positive, that table's fields. A stamp of 0 or less clears the row if it exists. Field order
    // must match copyTableRows exactly, since the journal it writes is what this reads back.
    // Returns true when an event row was stored.
    public boolean readTableRows(DataReader buffer, int table) {
        // Both flags come from the header and are true in live mode, where there is no header;
        // they decide whether a thread row carries its two optional longs, exactly as in
        // copyTableRows.
        boolean hasAllocationRecordingData = hasCpuData();
        boolean hasCpuData = hasTracingData();

        int rowCount = buffer.getBlockSize();
        boolean poolsChanged = false;

        for (int i = 0; i < rowCount; i++) {
            int row = buffer.getBlockSize();
            // A negative row index means the stream is corrupt.
            if (row < 0) {
                throw new SnapshotException(streamSource, "table row=" + row);
            }

            int stamp = buffer.getBlockSize();
            if (stamp <= 0) {
                if (table == T_THREAD_FRAME_INDEX) {
                    if (row < threadFrameIndex.size()) {
                        threadFrameIndex.set(row, 0);
                    }
                }
                else if (table == T_CPU) {
                    if (row < cpuStats.size()) {
                        cpuStats.set(row, 0, 0);
                    }
                }
                else if (table == T_FRAME) {
                    // Frames cannot be cleared one by one; a clear request is a stream error.
                    throw new UnexpectedValueException("attempt to clear frame");
                }
                else if (table == T_CALL_COUNT) {
                    if (row < callCounts.size()) {
                        callCounts.set(row, 0);
                    }
                }
                else if (table == T_ALLOC_POINT) {
                    if (row < allocPoints.size()) {
                        allocPoints.set(row, 0);
                    }
                }
                else if (table == T_ALLOC_OBJECT_COUNT) {
                    if (row < allocObjectCounts.size()) {
                        allocObjectCounts.set(row, 0);
                    }
                }
                else {
                    // For other tables the slot is set to null; rows past the end need nothing.
                    IndexedList<?> col = tableFor(table);

                    if (row < col.size()) {
                        col.set(row, null);
                    }
                }

            }

            // Process stamp
            else {
                switch (table) {
                    case T_STRING: {
                        // A null string leaves the row as it was.
                        String value = buffer.readString();
                        if (value != null) {
                            registerString(row, value);
                        }
                        break;
                    }
                    case T_THREAD: {
                        int id = buffer.getBlockSize();
                        int tableIndex = buffer.getBlockSize();
                        int connectionName = buffer.getBlockSize();
                        int threadId = buffer.getBlockSize();
                        long allocatedBytes = buffer.getOffset();
                        int allocatedObjects = buffer.getBlockSize();

                        long createdMillis;
                        if (hasAllocationRecordingData) {
                            createdMillis = buffer.getOffset();
                        }
                        else {
                            createdMillis = 0;
                        }

                        long duration;
                        if (hasCpuData) {
                            duration = buffer.getOffset();
                        }
                        else {
                            duration = 0;
                        }

                        setThreadRecord(row, id, tableIndex, connectionName, threadId, allocatedBytes, allocatedObjects, createdMillis, duration);
                        break;
                    }
                    case T_METHOD: {
                        // Stream order is name, signature, class, package, return type, source
                        // file. Arguments are evaluated left to right, so the third read lands in
                        // className and the last three follow in turn.
                        int returnType = buffer.getBlockSize();
                        int argumentTypes = buffer.getBlockSize();
                        setMethodRecord(row, buffer.getBlockSize(), returnType, argumentTypes, buffer.getBlockSize(), buffer.getBlockSize(), buffer.getBlockSize());
                        break;
                    }
                    case T_THREAD_FRAME_INDEX: {
                        int callCount = buffer.getBlockSize();
                        int callFrame = buffer.getBlockSize();
                        // Stored as one long; getThreadCpuKind and getThreadCpuKindOrdinal take it
                        // apart.
                        long packed = KeyUtil.makeKey(callCount, callFrame);
                        threadFrameIndex.set(row, packed);
                        break;
                    }
                    case T_MONITOR: {
                        int waiterThread = buffer.getBlockSize();
                        int frame = buffer.getBlockSize();
                        int ownerThread = buffer.getBlockSize();
                        int classNameId = buffer.getBlockSize();
                        long timeNs = buffer.getOffset();
                        long count = buffer.getOffset();

                        MonitorRecord rowObject = monitors.get(row);
                        if (rowObject == null) {
                            rowObject = new MonitorRecord();
                            monitors.set(row, rowObject);
                        }

                        rowObject.waiterThread = waiterThread;
                        rowObject.frame = frame;
                        rowObject.ownerThread = ownerThread;
                        rowObject.classNameId = classNameId;
                        rowObject.timeNs = timeNs;
                        rowObject.count = count;
                        break;
                    }
                    case T_CPU: {
                        long countValue = buffer.getOffset();
                        long timeValue = buffer.getOffset();

                        // Negative counts are stored as 0.
                        cpuStats.set(row, Math.max(countValue, 0), timeValue);
                        break;
                    }
                    case T_INSTANCE_COUNT: {
                        int classIndex = buffer.getBlockSize();
                        int methodIndex = buffer.getBlockSize();
                        long size = buffer.getOffset();

                        RowEntry rowObject = instanceCounts.get(row);
                        if (rowObject == null) {
                            rowObject = new RowEntry();
                            instanceCounts.set(row, rowObject);
                        }

                        rowObject.stringId = classIndex;
                        rowObject.count = methodIndex;
                        rowObject.size = size;
                        break;
                    }
                    case T_FRAME: {
                        int parent = buffer.getBlockSize();
                        int codePoint = buffer.getBlockSize();
                        int firstChild = buffer.getBlockSize();
                        int nextSibling = buffer.getBlockSize();

                        frames.setRow(row, parent, codePoint, firstChild, nextSibling);
                        break;
                    }
                    case T_TABLE_GENERATION: {
                        EmptyRecord rowObject = tableGenerations.get(row);
                        if (rowObject == null) {
                            rowObject = new EmptyRecord();
                            tableGenerations.set(row, rowObject);
                        }

                        // Generation rows carry no fields; the stamp itself is stored as the
                        // value, and live reloads look for rows above the previous
                        // T_TABLE_GENERATION stamp.
                        rowObject.value = stamp;
                        break;
                    }
                    case T_SNAPSHOT: {
                        int size = buffer.getBlockSize();
                        long time = buffer.getOffset();

                        CountedSample rowObject = snapshots.get(row);
                        if (rowObject == null) {
                            rowObject = new CountedSample();
                            snapshots.set(row, rowObject);
                        }

                        rowObject.count = size;
                        rowObject.time = time;
                        rowObject.value = stamp;
                        break;
                    }
                    case T_ALLOC_INFO: {
                        long instances = buffer.getOffset();
                        long bytes = buffer.getOffset();
                        long allocations = buffer.getOffset();

                        AllocInfo rowObject = allocInfos.get(row);

                        if (rowObject == null) {
                            // An all-zero row for a missing record creates nothing; an existing
                            // record is overwritten, zeros included.
                            if (instances == 0 && bytes == 0 && allocations == 0) {
                                break;
                            }

                            rowObject = new AllocInfo();
                            allocInfos.set(row, rowObject);
                        }

                        rowObject.instances = instances;
                        rowObject.bytes = bytes;
                        rowObject.allocations = allocations;
                        break;
                    }
                    case T_GENERATION: {
                        int count = buffer.getBlockSize();
                        long size = buffer.getOffset();

                        IndexEntry rowObject = generations.get(row);
                        if (rowObject == null) {
                            rowObject = new IndexEntry();
                            generations.set(row, rowObject);
                        }

                        rowObject.nameId = count;
                        rowObject.timeFrame = size;
                        break;
                    }
                    case T_PROPERTIES: {
                        int keyId = buffer.getBlockSize();
                        int valueId = buffer.getBlockSize();

                        IntPair rowObject = getIntPairOf(row);
                        rowObject.first = keyId;
                        rowObject.second = valueId;

                        // Uptime is derived from the properties, so its cache is reset.
                        uptimeNs = 0;
                        break;
                    }
                    case T_TELEMETRY: {
                        int count = buffer.readCount();
                        int stateCount = buffer.getBlockSize();

                        // A state count of -1 means the states are unchanged; the block then has
                        // no states and stateChanged is false.
                        boolean stateChanged = stateCount != -1;
                        stateCount = Math.max(stateCount, 0);

                        SampleBlock rowObject = new SampleBlock(count, stateCount, stateChanged);
                        rowObject.value = stamp;

                        // The ring buffer is positioned at the row before adding, so the block
                        // lands at that row index.
                        telemetry.moveTo(row);
                        telemetry.add(rowObject);

                        // Twelve fixed counters come first, then count (key, value) pairs into
                        // starts and ends, then the states.
                        for (int j = 0; j < 12; j++) {
                            int value = buffer.getBlockSize();
                            rowObject.counters[j] = value;
                        }

                        // Counters
                        for (int k = 0; k < count; k++) {
                            int tag = buffer.getBlockSize();
                            int value = buffer.getBlockSize();
                            rowObject.starts[k] = tag;
                            rowObject.ends[k] = value;
                        }

                        for (int s = 0; s < stateCount; s++) {
                            int id = buffer.getBlockSize();
                            int nextId = buffer.getBlockSize();
                            int frame = buffer.getBlockSize();
                            long deltaNs = buffer.getOffset();

                            CallNode state = new CallNode(id, nextId, frame, deltaNs);
                            rowObject.nodes[s] = state;
                        }
                        break;
                    }
                    case T_EXCEPTION: {
                        int threadId = buffer.getBlockSize();
                        int throwFrame = buffer.getBlockSize();
                        int catchFrame = buffer.getBlockSize();
                        int classNameId = buffer.getBlockSize();
                        long count = buffer.getOffset();

                        // The fields are read above whatever the setting, which keeps the stream
                        // aligned.
                        if (!omitExceptionTelemetry) {
                            RowStats rowObject = exceptions.get(row);
                            if (rowObject == null) {
                                rowObject = new RowStats();
                                exceptions.set(row, rowObject);
                            }

                            rowObject.startRow = threadId;
                            rowObject.endRow = throwFrame;
                            rowObject.startDepth = catchFrame;
                            rowObject.endDepth = classNameId;
                            rowObject.weight = count;
                        }
                        break;
                    }
                    case T_EVENT: {
                        int tableIndex = buffer.getBlockSize();
                        int tableRow = buffer.getBlockSize();

                        IndexBuffer rowObject = new IndexBuffer();
                        // Each event row gets a fresh IndexBuffer, replacing any earlier one.
                        events.set(row, rowObject);

                        rowObject.tableIndex = tableIndex;
                        rowObject.recordId = tableRow;
                        // Records that event rows changed, which makes updateStampsAndLoad rebuild
                        // the aggregators.
                        poolsChanged = true;

                        int length = buffer.readCount();
                        rowObject.values = new int[length];
                        for (int j = 0; j < length; j++) {
                            rowObject.values[j] = buffer.getBlockSize();
                        }
                        break;
                    }
                    case T_CODE_POINT: {
                        int methodId = buffer.getBlockSize();
                        int count = buffer.getBlockSize();

                        Range rowObject = getRangeOf(row);
                        rowObject.start = methodId;
                        rowObject.end = count;
                        break;
                    }
                    case T_CALL_COUNT: {
                        long value = buffer.getOffset();

                        callCounts.set(row, value);
                        break;
                    }
                    case T_ALLOC_POINT: {
                        int count = buffer.getBlockSize();
                        int frameId = buffer.getBlockSize();

                        // Count and frame id packed into one long.
                        long packed = PackedIds.pack(count, frameId);
                        allocPoints.set(row, packed);
                        break;
                    }
                    case T_ALLOC_OBJECT_COUNT: {
                        long value = buffer.getOffset();

                        allocObjectCounts.set(row, value);
                        break;
                    }
                    default:
                        throw new IllegalStateException("Invalid table index: " + table);
                }
            }

            // Cleared rows carry a stamp of 0 or less, so they never raise the table's stamp.
            modificationStamps[table] = Math.max(modificationStamps[table], stamp);
        }
        return poolsChanged;
    }

    // Registers an event row directly, outside the stream; the given array becomes the row's
    // values, and the record id equals the row.
    public void addEventTableIds(int tableIndex, int row, int... allocInfos) {
        IndexBuffer rowObject = new IndexBuffer();
        events.set(row, rowObject);

        rowObject.tableIndex = tableIndex;
        rowObject.recordId = row;
        rowObject.values = allocInfos;
    }

    // Creates the entry on demand, including for the new code points of internMethodId.
    public Range getRangeOf(int row) {
        Range rowObject = codePoints.get(row);
        if (rowObject == null) {
            rowObject = new Range();
            codePoints.set(row, rowObject);
        }
        return rowObject;
    }

    private void registerString(int id, String value) {
        strings.set(id, value);
        stringIds.put(value, id);
    }

    // Creates the property record on demand.
    public IntPair getIntPairOf(int row) {
        IntPair rowObject = properties.get(row);
        if (rowObject == null) {
            rowObject = new IntPair();
            properties.set(row, rowObject);
        }

        return rowObject;
    }

    // Copies one block from the live stream into the journal without applying it, field by field
    // in the layout readTableRows expects. Rows with a stamp of 0 or less keep only index and
    // stamp, and table generation rows have no fields.
    private void copyTableRows(BinaryReader in, int tableIndex) throws IOException {
        // These must be the same flags readTableRows computes, or the optional thread fields would
        // be misaligned on replay.
        boolean hasAllocationRecordingData = hasCpuData();
        boolean hasCpuData = hasTracingData();

        int n = in.getBlockSize();
        journal.writeInt(n);
        for (int j = 0; j < n; j++) {
            journal.writeInt(in.getBlockSize());

            int i = in.getBlockSize();
            journal.writeInt(i);

            if (i <= 0) continue;

            switch (tableIndex) {
                case T_STRING: {
                    String s = in.readString();
                    journal.writeNullableString(s);
                    break;
                }

                case T_THREAD: {
                    journal.writeInt(in.getBlockSize());
                    journal.writeInt(in.getBlockSize());
                    journal.writeInt(in.getBlockSize());
                    journal.writeInt(in.getBlockSize());
                    journal.writeLong(in.getOffset());
                    journal.writeInt(in.getBlockSize());

                    if (hasAllocationRecordingData) {
                        journal.writeLong(in.getOffset());
                    }

                    if (hasCpuData) {
                        journal.writeLong(in.getOffset());
                    }
                    break;
                }

                case T_MONITOR: {
                    journal.writeInt(in.getBlockSize());
                    journal.writeInt(in.getBlockSize());
                    journal.writeInt(in.getBlockSize());
                    journal.writeInt(in.getBlockSize());
                    journal.writeLong(in.getOffset());
                    journal.writeLong(in.getOffset());
                    break;
                }

                case T_METHOD: {
                    journal.writeInt(in.getBlockSize());
                    journal.writeInt(in.getBlockSize());
                    journal.writeInt(in.getBlockSize());
                    journal.writeInt(in.getBlockSize());
                    journal.writeInt(in.getBlockSize());
                    journal.writeInt(in.getBlockSize());
                    break;
                }

                case T_THREAD_FRAME_INDEX: {
                    journal.writeInt(in.getBlockSize());
                    journal.writeInt(in.getBlockSize());
                    break;
                }

                case T_TABLE_GENERATION:
                    break;

                case T_PROPERTIES: {
                    journal.writeInt(in.getBlockSize());
                    journal.writeInt(in.getBlockSize());
                    break;
                }

                case T_SNAPSHOT: {
                    journal.writeInt(in.getBlockSize());
                    journal.writeLong(in.getOffset());
                    break;
                }

                case T_CALL_COUNT: {
                    journal.writeLong(in.getOffset());
                    break;
                }

                case T_ALLOC_OBJECT_COUNT: {
                    journal.writeLong(in.getOffset());
                    break;
                }

                case T_TELEMETRY: {
                    // The pair count is read with readCount, as readTableRows reads it back; a
                    // state count of -1 makes the state loop run zero times.
                    int count = in.readCount();
                    journal.writeInt(count);

                    int stateCount = in.getBlockSize();
                    journal.writeInt(stateCount);

                    for (int jj = 0; jj < 12; jj++) {
                        journal.writeInt(in.getBlockSize());
                    }

                    for (int jj = 0; jj < count; jj++) {
                        journal.writeInt(in.getBlockSize());
                        journal.writeInt(in.getBlockSize());
                    }

                    for (int jj = 0; jj < stateCount; jj++) {
                        journal.writeInt(in.getBlockSize());
                        journal.writeInt(in.getBlockSize());
                        journal.writeInt(in.getBlockSize());
                        journal.writeLong(in.getOffset());
                    }
                    break;
                }

                case T_ALLOC_INFO: {
                    journal.writeLong(in.getOffset());
                    journal.writeLong(in.getOffset());
                    journal.writeLong(in.getOffset());
                    break;
                }

                case T_GENERATION: {
                    journal.writeInt(in.getBlockSize());
                    journal.writeLong(in.getOffset());
                    break;
                }

                case T_FRAME: {
                    journal.writeInt(in.getBlockSize());
                    journal.writeInt(in.getBlockSize());
                    journal.writeInt(in.getBlockSize());
                    journal.writeInt(in.getBlockSize());
                    break;
                }

                case T_CPU: {
                    journal.writeLong(in.getOffset());
                    journal.writeLong(in.getOffset());
                    break;
                }

                case T_INSTANCE_COUNT: {
                    journal.writeInt(in.getBlockSize());
                    journal.writeInt(in.getBlockSize());
                    journal.writeLong(in.getOffset());
                    break;
                }

                case T_EVENT: {
                    journal.writeInt(in.getBlockSize());
                    journal.writeInt(in.getBlockSize());
                    int length = in.readCount();
                    journal.writeInt(length);
                    for (int j1 = 0; j1 < length; j1++) {
                        journal.writeInt(in.getBlockSize());
                    }
                    break;
                }

                case T_EXCEPTION: {
                    journal.writeInt(in.getBlockSize());
                    journal.writeInt(in.getBlockSize());
                    journal.writeInt(in.getBlockSize());
                    journal.writeInt(in.getBlockSize());
                    journal.writeLong(in.getOffset());
                    break;
                }

                case T_CODE_POINT: {
                    journal.writeInt(in.getBlockSize());
                    journal.writeInt(in.getBlockSize());
                    break;
                }

                case T_ALLOC_POINT: {
                    journal.writeInt(in.getBlockSize());
                    journal.writeInt(in.getBlockSize());
                    break;
                }

                default:
                    throw new IllegalStateException("Invalid table index: " + tableIndex);

            }
        }
    }

    // The frame count; retrieveJeeRecords loops over frame ids with it.
    public int getTableRowCount() {
        return frames.size();
    }

    // Counts the frame and each ancestor, stopping when getFrameParent returns a negative id.
    public int getFrameDepth(int row) {
        int result = 0;
        for (int r = row; r >= 0; r = getFrameParent(r)) {
            result++;
        }
        return result;
    }

    // Two int properties joined by PackedIds.pack, recomputed while the cache is 0 or less.
    public long getUptimeNs() {
        if (uptimeNs <= 0) {
            uptimeNs = PackedIds.pack(getIntProperty("yjp.uptime.ns.low"), getIntProperty("yjp.uptime.ns.high"));
        }
        return uptimeNs;
    }

    // Property values are string ids, and 0 gives null.
    public String getStringProperty(String name) {
        int id = getIntProperty(name);
        return id != 0 ? getStringById(id) : null;
    }

    // The second property is used when the first is missing or empty.
    public String getStringPropertyOr(String primaryProperty, String secondaryProperty) {
        String value = getStringProperty(primaryProperty);
        return StringUtils.isEmpty(value) ? getStringProperty(secondaryProperty) : value;
    }

    // The value id of a property row; a missing row fails.
    public int getRowInfoValue(int row) {
        IntPair record = properties.getRequired(row);
        return record.second;
    }

    // Gives 0 both for a missing property and for a stored 0; getIntPropertyOrNull tells the two
    // apart.
    public int getIntProperty(String name) {
        int row = findPropertyId(name);
        if (row == -1) return 0;

        return getRowInfoValue(row);
    }

    public Integer getIntPropertyOrNull(String name) {
        int row = findPropertyId(name);
        if (row == -1) return null;

        return getRowInfoValue(row);
    }

    // Linear scan for the first property whose key id matches the name's string id; a name never
    // registered as a string gives -1 without scanning.
    public int findPropertyId(String name) {
        int id = getOrAddStringId(name, false);
        if (id == 0) return -1;

        for (CountedSource<IntPair> entry : properties) {
            IntPair record = entry.take();
            if (record.first == id) {
                return entry.size();
            }
        }

        return -1;
    }

    // One past the highest event table id, at least 32.
    public int getTableCount() {
        return nextTableIndex;
    }

    // Accepts ids 32 to 127 only; a free slot gives null.
    public EventTable getTableOrNull(int tableIndex) {
        checkTableIndex(tableIndex);
        return tables[tableIndex - 32]; // nullable
    }

    public EventTable getTable(int tableIndex) {
        checkTableIndex(tableIndex);
        EventTable table = tables[tableIndex - 32];
        if (table == null) {
            throw new IllegalArgumentException("missing table " + tableIndex);
        }
        return table;
    }

    // Ignored rows, rows without an event record and records naming a missing table all give null.
    public EventTable getTableForRow(int row) {
        if (Table.shouldIgnoreRow(row)) {
            return null;
        }

        IndexBuffer record = getRowInfo(row);
        if (record == null) {
            return null;
        }

        return getTableOrNull(record.tableIndex);
    }

    // Same lookup, but each missing piece fails instead.
    public EventTable getTableForRowRequired(int row) {
        if (Table.shouldIgnoreRow(row)) {
            Asserts.fail();
        }

        return getTable(getRowInfoRequired(row).tableIndex);
    }

    public IndexBuffer getRowInfoRequired(int row) {
        return events.getRequired(row);
    }

    public IndexBuffer getRowInfo(int row) {
        return events.get(row); // nullable
    }

    // The event record id of a row, or 0 when the row is empty.
    public int getRowTableIndex(int row) {
        IndexBuffer rowInfo = getRowInfo(row);
        if (rowInfo == null) {
            return 0;
        }

        return rowInfo.recordId;
    }

    // The raw packed long.
    public long getThreadCpuTime(int index) {
        return threadFrameIndex.get(index);
    }

    public int getThreadCpuKind(int index) {
        return KeyUtil.highInt(threadFrameIndex.get(index));
    }

    public int getThreadCpuKindOrdinal(int index) {
        return KeyUtil.lowInt(threadFrameIndex.get(index));
    }

    //------------------------------------------------------------------------------------------------------------------
    // Tables
    //------------------------------------------------------------------------------------------------------------------

    private void setTable(int k, EventTable value) {
        checkTableIndex(k);
        tables[k - 32] = value;
    }

    // The description is newline-separated: table name, a column count above 0, then a name line
    // and an int line per column, so "Foo\n2\na\n0\nb\n4" gives table Foo with columns a and b.
    // Any parse error is logged with the text and reported as a generic SnapshotException. A table
    // without a start time column after finish() is refused, and an id already taken fails.
    public EventTable addTable(int k, String description) {
        checkTableIndex(k);

        if (getTableOrNull(k) != null) {
            throw new IllegalArgumentException("table " + k + " already exists");
        }

        EventTable table;
        String name;
        try {
            TokenReader data = new TokenReader(description.split("\n"));

            name = data.next();
            int probeCount = data.nextInt();
            if (probeCount <= 0) {
                throw new UnexpectedValueException(probeCount);
            }

            table = new EventTable(this, k, name);
            for (int i = 0; i < probeCount; i++) {
                table.addColumn(data.next(), data.nextInt());
            }
        }
        catch (Exception e) {
            Log.warn("invalid table description:\n" + description + "\noriginal exception", e);
            throw new SnapshotException(streamSource, "invalid table description - see the log for detail");
        }

        table.finish();

        if (table.startTimeColumn == null) {
            throw new SnapshotException(streamSource, "event table " + name + " is missing mandatory column");
        }

        setTable(k, table);
        nextTableIndex = Math.max(nextTableIndex, k + 1);
        return table;
    }

    // Asks the controller for ids from getTableCount up to 127 and adds each one it describes, so
    // tables already added are not asked for again.
    public void loadEventTables(ControllerImpl controller) {
        int tableIndex = getTableCount();

        while (tableIndex < 128) {
            String description = controller.getEventTableDescription(tableIndex);
            if (description != null) {
                addTable(tableIndex, description);
            }

            tableIndex++;
        }
    }

    private static void checkNonNegative(int value) {
        if (value < 0) {
            throw new UnexpectedValueException(value);
        }
    }

    private static void checkTableIndex(int tableIndex) {
        if (!isValidTableIndex(tableIndex)) {
            throw new UnexpectedValueException(tableIndex);
        }
    }

    // Event tables use ids 32 to 127, matching the 96 slots of tables.
    public static boolean isValidTableIndex(int tableIndex) {
        return tableIndex >= 32 && tableIndex < 128;
    }

    // One line per property with its row, ids and strings; ids outside the string table print
    // "<null>".
    public void appendProperties(StringBuilder sb) {
        int size = getTableSize(T_STRING);
        for (Iterator<CountedSource<IntPair>> iterator = properties.iterator(); iterator.hasNext(); ) {
            CountedSource<IntPair> entry = iterator.next();
            int n = entry.size();
            IntPair value = entry.take();
            int keyId = value.first;
            int valueId = value.second;
            String key = keyId >= 0 && keyId < size ? getStringById(keyId) : null;
            String v = valueId >= 0 && valueId < size ? getStringById(valueId) : null;
            sb.append('[').append(n).append("] (").append(keyId).append(") ").append(StringUtils.orDefault(key, "<null>"));
            sb.append(" = (").append(valueId).append(") ").append(StringUtils.orDefault(v, "<null>"));
            sb.append('\n');
        }
    }

    // After more than limit strings have been printed, one "...skip..." line stands for the rest,
    // but the last slot is still printed: a limit of 50 prints 51 strings, the marker and the last
    // one. A null limit prints all of them.
    public void appendStrings(StringBuilder sb, Integer limit) {
        int count = 0;
        boolean clipped = false;
        int limit1 = strings.size();
        for (int i = 0; i < limit1; i++) {
            String s = strings.get(i);
            if (s == null) continue;

            if (limit != null && count > limit && i != limit1 - 1) {
                if (clipped) continue;
                sb.append("...skip...\n");
                clipped = true;
                continue;
            }

            sb.append('[').append(i).append("] ").append(s).append('\n');
            count++;
        }
    }

    // Builds key=value pairs, leaving out pairs with a missing string and keys with the internal
    // prefixes below.
    public String[] getPropertyPairs() {
        ArrayList<String> result = new ArrayList<>();

        int size = getTableSize(T_STRING);
        for (Iterator<CountedSource<IntPair>> iterator = properties.iterator(); iterator.hasNext(); ) {
            CountedSource<IntPair> entry = iterator.next();
            IntPair value = entry.take();
            int keyId = value.first;
            int valueId = value.second;
            String key = keyId >= 0 && keyId < size ? getStringById(keyId) : null;
            String v = valueId >= 0 && valueId < size ? getStringById(valueId) : null;

            if (key != null && v != null && !(key.startsWith("telec.") || key.startsWith("tele.") || key.startsWith("yjp.") ||
                                              key.startsWith("mem.pool.") || key.startsWith("collector.name."))) {
                result.add(key + "=" + v);
            }
        }

        return CollectionUtils.toStringArray(result);
    }

    // Event tables in id order, skipping empty slots.
    public EventTable[] getTables() {
        List<EventTable> tables = new ArrayList<>();

        int last = getTableCount();
        for (int i = 32; i < last; i++) {
            EventTable table = getTableOrNull(i);
            if (table != null) {
                tables.add(table);
            }
        }

        return tables.toArray(EventTable.EMPTY_ARRAY);
    }

    // Linear search by full name; gives null if there is no match.
    public EventTable getTableByName(String name) {
        for (EventTable table : getTables()) {
            if (name.equals(table.getFullName())) {
                return table;
            }
        }
        return null;
    }

    public final EventTable getMessageTable() {
        if (messageTable == null) {
            String name = "Message";

            messageTable = getTableByName(name);
        }

        return messageTable;
    }

    // Only heap pools, sorted by GenerationComparator.
    public PoolInfo[] getMemoryPools() {
        loadMemoryPoolsIfNeeded();
        return poolsAll;
    }

    public PoolInfo[] getNonHeapPools() {
        loadMemoryPoolsIfNeeded();
        return poolsNonHeap;
    }

    // Builds both lists from the pool count property; a missing or unparsable count gives no
    // pools, and a pool whose construction throws PoolException is logged and skipped.
    private void loadMemoryPoolsIfNeeded() {
        if (poolsAll != null && poolsNonHeap != null) return;

        int poolCount;
        try {
            String value = getStringProperty("mem.pool.count");
            poolCount = value != null ? Integer.parseInt(value) : 0;
        }
        catch (Exception e) {
            poolCount = 0;
        }

        List<PoolInfo> heapPools = new ArrayList<>();
        List<PoolInfo> nonHeapLists = new ArrayList<>();

        for (int i = 0; i < poolCount; i++) {
            PoolInfo pool;
            try {
                pool = new MemoryPoolInfo(this, i);
            }
            catch (PoolException e) {
                Log.info(e.getMessage());
                continue;
            }

            if (pool.isHeap()) {
                heapPools.add(pool);
            }
            else {
                nonHeapLists.add(pool);
            }
        }

        poolsAll = heapPools.toArray(new PoolInfo[0]);
        Arrays.sort(poolsAll, new GenerationComparator(this));
        poolsNonHeap = nonHeapLists.toArray(new PoolInfo[0]);
    }

    public BitSetCursor cursorFor(EventTable table) {
        return cursorFor(table, null);
    }

    // With a filter, only the rows it selects for the table; otherwise all of the table's rows.
    public BitSetCursor cursorFor(EventTable table, EventFilter dt) {
        return new BitSetCursor(dt != null ? dt.indicesFor(table) : table.rows);
    }

    public BitSetIterator eventIterator(EventTable table) {
        return new BitSetIterator(table);
    }

    public RecordCursor<CountedSample> getCallSamples(int id) {
        return new RecordCursor<>(snapshots, id);
    }

    public BlockIterator getTelemetryIterator() {
        return new BlockIterator(telemetry, 0);
    }

    // Copied so listeners can add or remove themselves while being notified.
    private RecordListener<SampleBlock>[] getListeners() {
        return listeners.toArray(new RecordListener[0]);
    }

    private void notifyListenersAdded() {
        for (RecordListener listener : getListeners()) {
            listener.onAttach(this);
        }
    }

    // Adding the same listener twice fails the assertion, as does removing one that is not
    // registered.
    @Override
    public void addListener(RecordListener listener) {
        if (listeners.contains(listener)) {
            Asserts.fail();
        }

        listeners.add(listener);
    }

    @Override
    public void removeListener(RecordListener listener) {
        if (!listeners.remove(listener)) {
            Asserts.fail();
        }
    }

    // First telemetry row, or -1 when there are none; getDepth gives the last row.
    @Override
    public final int getCount() {
        if (telemetry.isEmpty()) {
            return -1;
        }

        return telemetry.getStart();
    }

    @Override
    public final int getDepth() {
        if (telemetry.isEmpty()) {
            return -1;
        }

        return telemetry.getEnd() - 1;
    }

    public SampleBlock getSampleBlock(int id) {
        SampleBlock block = telemetry.getRequired(id);

        return block;
    }

    // Counter 11 times 100.
    @Override
    public final long getStartTime(int id) {
        return getTelemetryValue(id, START_TIME_FIELD) * 100L;
    }

    public final BlockIterator getRowIterator(int id) {
        BlockIterator iterator = new BlockIterator(telemetry, id);

        return iterator;
    }

    // The VM start time property parsed as a long, with 0 as the default.
    @Override
    public final long getTotalTime() {
        String start = getStringProperty("yjp.vm.starttime");
        return StringUtils.parseLong(start, 0L);
    }

    // Uptime in whole milliseconds: 2,500,000,000 ns gives 2500.
    @Override
    public final long getTotalCount() {
        long uptimeNs = getUptimeNs();
        return uptimeNs / 1000000L;
    }

    private void notifyListenersRemoved() {
        for (RecordListener listener : getListeners()) {
            listener.onDetach(this);
        }
    }

    @Override
    public final TimeScale getTimeline() {
        return timeScale;
    }

    // Only a change of scale notifies listeners, through onDetach.
    @Override
    public final void setTimeline(TimeScale scale) {
        if (scale.equals(timeScale)) {
            return;
        }

        timeScale = scale;
        notifyListenersRemoved();
    }

    private void notifyListenersChanged() {
        for (RecordListener listener : getListeners()) {
            listener.onUpdate(this);
        }
    }

    @Override
    public ClockMode getSamples() {
        ClockMode mode = clockMode;

        return mode;
    }

    // Only a change of mode notifies listeners, through onUpdate.
    @Override
    public void setSamples(ClockMode mode) {
        if (clockMode == mode) {
            return;
        }

        clockMode = mode;
        notifyListenersChanged();
    }

    // Maps each listed thread's state to its id.
    public IntCounterMap getCallerMap() {
        IntCounterMap result = new IntCounterMap();
        for (ProfileThread thread : getExtThreads()) {
            result.put(thread.state, thread.id);
        }
        return result;
    }

    // Created once and reused.
    public Symbol[] getGcTables() {
        if (generationRefs == null) {
            generationRefs = new Symbol[]{
                    new Symbol(this, "tele.gen_2_gc_count", "Generation 2"),
                    new Symbol(this, "tele.gen_1_gc_count", "Generation 1"),
                    new Symbol(this, "tele.gen_0_gc_count", "Generation 0")
            };
        }
        return generationRefs;
    }

    public Symbol getAllGenerations() {
        if (allGenerations == null) {
            allGenerations = new Symbol(this, 7, "All Generations");
        }

        return allGenerations;
    }

    // The same path with ".index" appended.
    public static File getIndexFile(File snapshotFile) {
        return new File(snapshotFile.getAbsolutePath() + ".index");
    }

    public final File getSnapshotFile() {
        return snapshotFile;
    }

    public final File requireSnapshotFile() {
        if (snapshotFile == null) {
            Asserts.fail();
        }

        return snapshotFile;
    }

    public ControllerImpl getController() {
        return controller;
    }

    // True when there is neither a file nor a controller.
    public boolean isOffline() {
        return getSnapshotFile() == null && getController() == null;
    }

    public static String getFilePath(File file) {
        return FileUtils2.canonicalPath(file);
    }

    public final Target2 getPlatformInfo() {
        return platformInfo;
    }

    // Markers come from markerPool and are given back with releaseMarker.
    public final EventRef getAllocationMap() {
        return markerPool.acquire();
    }

    public final EventRef getMarker(EventRef prototype) {
        EventRef result = markerPool.acquireCopyOf(prototype);

        return result;
    }

    public final void releaseMarker(EventRef marker) {
        markerPool.release(marker);
    }

    public final synchronized void markFinished() {
        finished = true;
    }

    public final synchronized boolean isFinished() {
        return finished;
    }

    public MethodTimeCalculator getConfig() {
        return config;
    }

    // Fails the assertion when no config has been set.
    public MethodTimeCalculator requireConfig() {
        if (config == null) {
            Asserts.fail();
        }

        return config;
    }

    public boolean hasConfig() {
        return config != null;
    }

    public void setConfig(MethodTimeCalculator config) {
        this.config = config;
    }

    public HeapSnapshot getHeapSnapshot() {
        return loaderInfo;
    }

    public HeapSnapshot requireLoaderInfo() {
        if (loaderInfo == null) {
            Asserts.fail();
        }

        return loaderInfo;
    }

    public boolean hasLoaderInfo() {
        return loaderInfo != null;
    }

    public SnapshotHeader getSnapshotHeader() {
        if (snapshotHeader == null) {
            Asserts.fail();
        }

        return snapshotHeader;
    }

    public MonitorStats getThreadInfo() {
        return threadInfo;
    }

    public ExceptionRangeList getHeapInfo() {
        return heapInfo;
    }

    // The header is always set when loaderInfo is, so it is not checked again.
    public boolean isVanillaHprof() {
        return loaderInfo != null && snapshotHeader.format == HeapFormat.HPROF_VANILLA;
    }

    // A Silverlight application's telemetry has no GC time.
    public boolean isLimited() {
        return getStringProperty(com.alvero.ProfilerConfig.SILVERLIGHT_VERSION_PROPERTY) != null;
    }

    public boolean hasSnapshotHeaderData() {
        return snapshotHeader != null && snapshotHeader.isPlainHprof();
    }

    public HeapFormat getSnapshotType() {
        if (snapshotHeader == null) {
            Asserts.fail();
        }

        return snapshotHeader.format;
    }

    // Without a header, that is in live or empty mode, every data kind counts as present; the same
    // holds for the two methods below.
    public boolean hasAllocationData() {
        if (snapshotHeader == null) {
            return true;
        }

        return snapshotHeader.hasAllocationData();
    }

    public boolean hasCpuData() {
        if (snapshotHeader == null) {
            return true;
        }

        return snapshotHeader.hasCpuData();
    }

    public boolean hasTracingData() {
        if (snapshotHeader == null) {
            return true;
        }

        return snapshotHeader.hasTracingData();
    }

    // Reports the header's id size.
    public int getSnapshotFormatVersion() {
        if (snapshotHeader == null) {
            Asserts.fail();
        }

        return snapshotHeader.getIdSize();
    }

    // Message for missing telemetry, chosen by mode.
    public final String getNoTelemetryMessage() {
        if (controller != null) {
            return "No telemetry records so far";
        }
        else if (isVanillaHprof()) {
            return "Not available in HPROF snapshot";
        }
        else {
            return "This snapshot does not contain this telemetry";
        }
    }

    // Live mode asks the controller; file mode asks the header, which must exist.
    public StartupMode getSnapshotSource() {
        if (controller != null) {
            return controller.isAttachMode() ? StartupMode.ATTACHED : StartupMode.LOADED_ON_START;
        }

        return getSnapshotHeader().getStartupMode();
    }

    public String getPlatformName() {
        if (controller != null) {
            return controller.myPlatform;
        }
        else {
            return getSnapshotHeader().platform;
        }
    }

    @Override
    public String toString() {
        return "Database@" + Integer.toHexString(hashCode()) + "{" +
               "file=" + snapshotFile +
               " controller=" + controller +
               '}';
    }

    // Walks from the given frame up through its parents while CallFrame.isValid holds, mapping
    // each frame to the expanded count of the frame below it on the path; the starting frame gets
    // 0. For C under B under A, C maps to 0, B to C's count and A to B's count.
    public IntCounterMap getAncestorDepths(int lastCodePoint) {
        IntCounterMap depths = new IntCounterMap();

        int cursor = 0;
        for (int codePoint = lastCodePoint; CallFrame.isValid(codePoint); codePoint = getFrameParent(codePoint)) {
            depths.put(codePoint, cursor);
            cursor = getExpandedCount(codePoint);
        }

        return depths;
    }

    // A missing row fails in getRequired.
    @Override
    public Object getRecord(int id) {
        return getSampleBlock(id);
    }
}
