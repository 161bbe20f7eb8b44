package com.alvero.snapshot;

import com.alvero.Natives;
import com.alvero.api.Controller;
import com.alvero.api.ControllerImpl;
import com.alvero.api.TableUpdater;
import com.alvero.platform.PlatformSupport;
import com.alvero.platform.StandardLicense;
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
import com.alvero.snapshot.journal.TableJournal;
import com.alvero.stats.MachineInfo;
import com.alvero.stats.UsageStats;
import com.alvero.symbols.ClassName;
import com.alvero.symbols.MethodLabel;
import com.alvero.symbols.MethodSignature;
import com.alvero.deobfuscator.Target2;
import com.alvero.ui.ProgressTracker;
import com.alvero.ui.SnapshotDir;
import com.alvero.ui.data.CpuInfo;
import com.alvero.ui.data.Format;
import com.alvero.obfuscator.timeline.ClockMode;
import com.alvero.obfuscator.timeline.TimeScale;
import com.alvero.legend.ExceptionRangeList;
import com.alvero.monitor.contention.MonitorStats;
import com.alvero.util.Asserts;
import com.alvero.util.CollectionUtil;
import com.alvero.util.Counter;
import com.alvero.util.FileUtil;
import com.alvero.util.IndexedEntry;
import com.alvero.util.IndexedList;
import com.alvero.util.IntArray;
import com.alvero.util.IntMultiMap;
import com.alvero.util.InvalidValueException;
import com.alvero.util.Log;
import com.alvero.util.LongArray;
import com.alvero.util.LongCounter;
import com.alvero.util.Registry;
import com.alvero.util.RingBuffer;
import com.alvero.util.Strings;
import com.alvero.util.UserException;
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

@SuppressWarnings({"SameParameterValue", "OverlyLongMethod", "unchecked", "rawtypes"})
public final class SnapshotDatabase implements TableUpdater, RecordSource {

    // Table ids used in the row stream. T_LAST must equal the highest id, because
    // modificationStamps and the stamp arrays are sized T_LAST + 1.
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
    public static final int T_LAST = 19;

    private final a.a.ca<String> stringIds = new a.a.ca<>();
    private final PairInterner stringIndexer = new PairInterner(this);
    private final IndexedList<String> strings = new IndexedList<>();
    public final IndexedList<ThreadRecord> threads = new IndexedList<>();
    public final LongArray threadFrameIndex = new LongArray(1048576);
    public final IndexedList<MethodRecord> methods = new IndexedList<>();
    public final IndexedList<MonitorRecord> monitors = new IndexedList<>();
    public final CpuStatsTable cpuStats = new CpuStatsTable(1048576);
    public final IndexedList<InstanceCountRecord> instanceCounts = new IndexedList<>();
    public final FrameTable frames = new FrameTable(1048576);
    public final IndexedList<TableGeneration> tableGenerations = new IndexedList<>();
    public final IndexedList<SnapshotRecord> snapshots = new IndexedList<>();
    public final IndexedList<AllocInfo> allocInfos = new IndexedList<>();
    public final IndexedList<GenerationRecord> generations = new IndexedList<>();
    public final IndexedList<PropertyRecord> properties = new IndexedList<>();
    public final RingBuffer<TelemetryRecord> telemetry;
    public final IndexedList<ExceptionRecord> exceptions = new IndexedList<>();
    private final IndexedList<EventRecord> events = new IndexedList<>();
    public final IndexedList<CodePointRecord> codePoints = new IndexedList<>();
    public final CountTable callCounts = new CountTable(1048576);
    public final LongArray allocPoints = new LongArray(1048576);
    public final CountTable allocObjectCounts = new CountTable(1048576);

    private final MethodSignature emptySignature = new MethodSignature(this, "()");

    // Code points are ints in three forms. A non-negative value is a plain method id, with 0
    // meaning none. A negative value with FLAG_SHORT_FORM set carries a method id and a count
    // inline. Any other negative value is FLAG_INDEXED plus an index into codePoints. FLAG_INDEXED
    // is the sign bit, which is what makes both packed forms negative.
    static final int FLAG_INDEXED = 0x80000000;
    // In the short form, bits 0-18 hold the method id and bits 19-29 hold the count. A long-form
    // codePoints index must therefore stay below 1 << 30, or it would read as short form.
    static final int FLAG_SHORT_FORM = 0x40000000;

    static final int START_TIME_FIELD = 11;
    static final int SHORT_FORM_SHIFT = 19;
    // Shift binds looser than subtraction, so this is (1 << 11) - 1: eleven count bits between
    // SHORT_FORM_SHIFT and the two flag bits.
    static final int MAX_SHORT_COUNT = (1 << 32 - SHORT_FORM_SHIFT - 2) - 1; // 2047
    // Nineteen bits of method id. Any method above this index always takes the long form.
    static final int MAX_SHORT_INDEX = (1 << SHORT_FORM_SHIFT) - 1; // 524287

    private final ArrayList<RecordListener<TelemetryRecord>> listeners = new ArrayList<>();

    private TimeScale timeScale = TimeScale.DEFAULT;
    private ClockMode clockMode = ClockMode.UPTIME;

    public static final int NO_INDEX = 0;

    // Read once when the class loads. When set, exception rows are still consumed from the stream
    // but not stored.
    private static final boolean omitExceptionTelemetry = SystemProps.getBoolean("yjp.omit.exception.telemetry", false);

    private long uptimeNs;

    public final a.a.ac rowToTable = new a.a.ac();
    public final a.a.ac rowCounts = new a.a.ac();
    public int[] rowIndices = new int[0];
    public final IntMultiMap parentIndex = new IntMultiMap();
    private final a.a.x markedRows = new a.a.x();

    // Indexed by method id and grown on demand in getOrLoadMethod.
    private MethodInfo[] tableCache = new MethodInfo[10 * 1024];
    private final a.a.ap<ProfileThread> threadCache = new a.a.ap<>();

    @SuppressWarnings("MismatchedReadAndWriteOfArray")
    private final ArrayList<TechnologyRef>[] technologyLists = new ArrayList[TechnologyCategory.values().length];
    public final JeeRecordSet jeeRecords = new JeeRecordSet();
    public boolean telemetryEnabled;

    private final int[] modificationStamps = new int[T_LAST + 1];
    private final TableJournal journal;

    private final StreamSource streamSource;
    private ProfileThread[] threadsCache;
    private a.a.ap<String> threadNames;
    private static final Registry<SnapshotDatabase> openDatabases = new Registry<>();
    // Event tables use indices 32..127 and live in tables at index - 32. The starting value 32
    // means no event table is defined yet.
    private int nextTableIndex = 32;
    // 96 slots cover indices 32 through 127.
    private final EventTable[] tables = new EventTable[96];
    public final HashSet<String> topTableNames = new HashSet<>();
    private Aggregator aggregator;
    private final Registry<Aggregator> aggregators = new Registry<>();
    private MemoryPool[] poolsAll;
    private MemoryPool[] poolsNonHeap;
    private GcCountSource[] generationRefs;
    private GcCountSource allGenerations;
    private EventTable messageTable;
    public final a.a.ap<OutOfMemoryMarker> outOfMemoryMarkers = new a.a.ap<>();
    final RootCollector rootCollector = new RootCollector(this);
    public Boolean snapshotFlag;
    private final File snapshotFile;
    private final ControllerImpl controller;
    private final Target2 platformInfo;
    private final Pool<RowMarker> markerPool;
    private boolean finished;
    private MethodTimeCalculator config;
    private final HeapSnapshot loaderInfo;
    private final MonitorStats threadInfo;
    private final ExceptionRangeList heapInfo;
    private final SnapshotHeader snapshotHeader;

    //------------------------------------------------------------------------------------------------------------------
    // Threads
    //------------------------------------------------------------------------------------------------------------------

    public final a.a.aj threadFirstTime = new a.a.aj();
    public final a.a.aj threadLastTime = new a.a.aj();

    // Serves only list-backed tables. The array-backed ones (thread frame index, CPU, frames, call
    // counts, alloc points, alloc object counts) and telemetry throw here, so callers handle them
    // separately.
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
                throw new InvalidValueException(tableIndex);
        }
    }

    public boolean isLive() {
        return false;
    }

    // The nanosecond value is stored as two int properties, low and high; a missing half reads as
    // 0.
    public long getCpuStartNs() {
        return PackedIds.pack(getIntProperty("yjp.cpu.profiling.start.ns.low"), getIntProperty("yjp.cpu.profiling.start.ns.high"));
    }

    public long getCpuEndNs() {
        return PackedIds.pack(getIntProperty("yjp.cpu.profiling.end.ns.low"), getIntProperty("yjp.cpu.profiling.end.ns.high"));
    }

    // Truncates to whole seconds: 2,500,000,000 ns gives 2. Without allocation data the result is
    // 0.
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
        this(null, null, new TargetRef(Target2.getDefault()));
    }

    public SnapshotDatabase(File snapshotFile) {
        this(snapshotFile, null, new TargetRef(Target2.getDefault()));
    }

    // At most one of snapshotFile and controller may be given; with neither, the database is
    // offline. With a file, the header and heap are loaded here, and any failure surfaces as an
    // exception from the constructor.
    public SnapshotDatabase(File snapshotFile, ControllerImpl controller, TargetRef platformInfoRef) {
        super();
        if (snapshotFile != null && controller != null) {
            Asserts.fail();
        }
        String snapshotName;
        if (snapshotFile != null) {
            long length = snapshotFile.length();
            snapshotName = snapshotFile.getAbsolutePath() + " size=" + Format.formatSize(length) + " (" + Format.formatBytes(length) + ')';
        }
        else {
            snapshotName = "null";
        }

        Log.info("snapshot_outer: starting: " + snapshotName);

        long startedAt = System.currentTimeMillis();

        this.platformInfo = platformInfoRef.target;
        this.snapshotFile = snapshotFile;
        this.controller = controller;

        markerPool = new RowMarkerPool(this, this);

        // A live database caps telemetry at the controller's limit.
        if (controller != null) {
            int limit = controller.getTelemetryLimit();
            Log.info("controller telemetry limit: " + limit);
            telemetry = new RingBuffer<>(limit);
        }
        else {
            telemetry = new RingBuffer<>();
        }

        // Without a file, the stream source only supplies the text used in format errors.
        this.streamSource = snapshotFile != null ? new FileStreamSource(snapshotFile) : () -> "Bad stream from profiled application";
        // A zero native handle means creation failed.
        long opaqueDatabase = Natives.createDatabaseImpl(PlatformSupport.getDatabaseFlags());
        if (opaqueDatabase == 0) {
            Asserts.fail();
        }

        // The cleanup lambda captures only the handle, not this, so it does not keep the database
        // reachable. Referring to a field inside it would.
        Cleanup.register(this, () -> Natives.deleteDatabaseImpl(opaqueDatabase));

        for (int i = 0; i < technologyLists.length; i++) {
            technologyLists[i] = new ArrayList<>();
        }

        // The registry is guarded by its own monitor, here and in getAll.
        synchronized (openDatabases) {
            openDatabases.add(this);
        }

        and:
        {
            // The block must assign the final fields snapshotHeader and loaderInfo on every path.
            // The early exit for a database without a file sets both to null first, as definite
            // assignment requires.
            journal = new TableJournal();

            if (this.snapshotFile == null) {
                snapshotHeader = null;
                loaderInfo = null;
                break and;
            }

            ProgressTracker.getCurrent().setText("Snapshot " + this.snapshotFile.getName());

            try {

                // Header
                SnapshotHeader header = SnapshotHeader.read(this.snapshotFile);
                header.compact();
                snapshotHeader = header;

                String comment = header.platform;
                if (comment != null) {
                    UsageStats.put("jvm-snapshot-platform", comment);
                }

                // Profiler-specific.
                HeapFormat format = snapshotHeader.format;

                if (format == HeapFormat.HPROF_ALVERO) {

                    Log.info("Loader for Examplekit snapshot: " + FileUtil.getPath(this.snapshotFile));

                    // Getting past the assertion requires a StandardLicense, and a snapshot from
                    // an advanced platform is then always refused with a user message.
                    if (comment != null && PlatformSupport.isAdvancedPlatform(comment)) {
                        if (!(PlatformSupport.getLicense() instanceof StandardLicense)) {
                            Asserts.fail();
                        }

                        throw new UserException("To open a snapshot produced on " + PlatformSupport.getPlatformName(comment) + "\n" +
                                                "you need a license with advanced support level.\n" +
                                                "\n" +
                                                "To get evaluation license for this advanced platform,\n" +
                                                "or if you have questions, please contact sales@vendor.example");
                    }

                }
                else if (format == HeapFormat.HPROF_VANILLA) {

                    Log.info("Loader for vanilla HPROF: " + FileUtil.getPath(this.snapshotFile));

                }
                else {
                    // Only the two HPROF kinds are accepted.
                    throw new InvalidValueException(format);
                }

                // Heap info loader.
                loaderInfo = new HprofSnapshotLoader(this, platformInfoRef).load();

                // CPU name
                CpuInfo cpuInfo = new CpuInfo(this);
                int physicalMemoryMB = getIntProperty("yk.system.physical.memory.mb");

                String osVendor = Format.normalize(getStringPropertyOr("os.name.yjp", "os.name"));

                String cpuArchitecture = Format.normalize(getStringProperty("os.arch"));

                // A physical memory size of 0 or below is reported as -1.
                UsageStats.setPlatform(new MachineInfo(osVendor, cpuArchitecture, (int) cpuInfo.getFrequency(), physicalMemoryMB > 0 ? physicalMemoryMB : -1));

                {
                    String name = Format.normalize(getStringProperty("java.vm.name"));
                    String version = Format.normalize(getStringProperty("java.version"));
                    String vendor = Format.normalize(getStringProperty("java.vm.vendor"));

                    UsageStats.put("jvm", name + "; " + version + "; " + vendor + "; " + osVendor);
                }

                Log.info("Loader finished:\n" +
                         "db stats:\n" +
                         Strings.indent("  ", describeStats()));

            }
            catch (IOException e) {
                throw new SnapshotFormatException(snapshotFile, e);
            }
            catch (Exception e) {
                throw new WrappedException(e);
            }
        }

        this.threadInfo = new MonitorStats(this);
        this.heapInfo = new ExceptionRangeList(this);

        Log.info("snapshot_outer: done in " + (System.currentTimeMillis() - startedAt) / 1000 + " sec: " +
                 (snapshotFile != null ? snapshotFile.getAbsoluteFile() : "null"));

        // Every table index reached from a collected row must resolve. A missing one is replaced
        // by a placeholder table named "_bad_table_<index>", so later lookups find a table.
        for (int row : EventFilter.collectRows(this, null)) {
            int tableIndex = rowToTable.e(row);

            try {
                getTableForRowRequired(tableIndex);
            }
            catch (Exception e) {
                Log.error("missing table: row=" + tableIndex, e);

                int index = getRowInfoRequired(tableIndex).tableIndex;
                Log.error("missing table (continuation): tableIndex=" + index);

                EventTable probe = new EventTable(this, index, "_bad_table_" + index);
                setTable(index, probe);
            }
        }

    }

    // Returns a copy taken under the registry lock.
    public static SnapshotDatabase[] getAll() {
        synchronized (openDatabases) {
            return openDatabases.stream().map(Objects::requireNonNull).toArray(SnapshotDatabase[]::new);
        }
    }

    // One block per table for the log. List-backed tables show the entry count the iteration
    // yields against size(); array-backed tables show capacity and chunk statistics.
    public String describeStats() {
        StringBuilder result = new StringBuilder();

        appendIndexedStats(result, strings, "string");

        appendIndexedStats(result, threads, "thread");
        appendLongArrayStats(result, threadFrameIndex, "tfi");

        appendIndexedStats(result, methods, "method");
        appendIndexedStats(result, monitors, "monitor");

        appendLongArrayStats(result, cpuStats.times, "cpu(time)");
        appendLongArrayStats(result, cpuStats.counts, "cpu(count)");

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
        appendIntArrayStats(result, callCounts.values, "call_count");
        appendLongArrayStats(result, allocPoints, "alloc_point");
        appendIntArrayStats(result, allocObjectCounts.values, "alloc_object_count");

        return result.toString();
    }

    // Right-aligns a number in 8 columns; a longer number is not cut.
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

    private void appendEventValues(StringBuilder sb) {
        int count = 0;
        long size = 0;
        int maxLen = 0;
        for (IndexedEntry<EventRecord> entry : events) {
            EventRecord event = entry.getValue();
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

    private static void appendLongArrayStats(StringBuilder builder, LongArray a, String name) {
        Counter capacity = new Counter();
        Counter chunkCount = new Counter();
        Counter intChunkCount = new Counter();
        Counter longChunkCount = new Counter();
        Counter longChunkSize = new Counter();
        LongCounter estimate = new LongCounter();

        a.collectStats(capacity, chunkCount, intChunkCount, longChunkCount, longChunkSize, estimate);

        builder.append(name);
        appendSpaces(builder, 15 - name.length());

        builder.append("\n   capacity: ");
        builder.append(capacity.get());
        builder.append("\n   size: ");
        builder.append(a.size());
        builder.append("\n   i_chunks: ");
        builder.append(intChunkCount.get());
        builder.append(" of ");
        builder.append(chunkCount.get());
        builder.append("\n   l_chunks: ");
        builder.append(longChunkSize.get());
        builder.append(" of ");
        builder.append(longChunkCount.get());
        builder.append("\n   estimated size: ");
        builder.append(estimate.get() / (1024 * 1024));
        builder.append(" MB");
        builder.append("\n");
    }

    private static void appendIntArrayStats(StringBuilder sb, IntArray a, String name) {
        Counter capacity = new Counter();
        Counter chunkCount = new Counter();
        Counter intChunkCount = new Counter();
        LongCounter estimate = new LongCounter();
        a.collectStats(capacity, chunkCount, intChunkCount, estimate);

        sb.append(name);
        appendSpaces(sb, 15 - name.length());

        sb.append("\n   capacity: ");
        sb.append(capacity.get());
        sb.append("\n   size: ");
        sb.append(a.size());
        sb.append("\n   i_chunks: ");
        sb.append(intChunkCount.get());
        sb.append(" of ");
        sb.append(chunkCount.get());
        sb.append("\n   estimated size: ");
        sb.append(estimate.get() / (1024 * 1024));
        sb.append(" MB");
        sb.append("\n");
    }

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

            TelemetryIterator iterator = getTelemetryIterator();
            while (iterator.hasNext()) {
                TelemetryRecord block = iterator.nextRecord();

                count++;

                int len = block.keys.length;
                extsSize += len;
                maxExtLength = Math.max(maxExtLength, len);

                len = block.states.length;
                statesSize += len;
                maxStateLength = Math.max(maxStateLength, len);
            }

            sb.append("\n   ext values length: total=").append(extsSize).append(" avg=").append(count > 0 ? extsSize / count : 0).append(" max=").append(maxExtLength);
            sb.append("\n   values ext size: ").append(extsSize * 4 / 1024 / 1024).append(" MB"); // 4 bytes per value
            sb.append("\n");

            // Estimates the fixed part as 12 ints of 4 bytes, or 48 bytes per record.
            sb.append("\n   values size: ").append(count * 4 * 12 / 1024 / 1024).append(" MB");
            sb.append("\n");

            sb.append("\n   states length: total=").append(statesSize).append(" avg=").append(count > 0 ? statesSize / count : 0).append(" max=").append(maxStateLength);
            // Each state is counted as 20 bytes: three ints and one long.
            sb.append("\n   states size: ").append(statesSize * 20 / 1024 / 1024).append(" MB");
            sb.append("\n");
        }

        sb.append('\n');
    }

    // Valid indices are 0..T_LAST.
    @Override
    public int getModificationStamp(int tableIndex) {
        if (tableIndex < 0 || tableIndex >= modificationStamps.length) {
            throw new IllegalArgumentException("invalid table " + tableIndex);
        }

        return modificationStamps[tableIndex];
    }

    public int[] getModificationStamps() {
        int[] result = new int[modificationStamps.length];
        fillModificationStamps(result);
        return result;
    }

    // dst must have exactly T_LAST + 1 slots.
    public void fillModificationStamps(int[] dst) {
        if (dst.length != modificationStamps.length) {
            Asserts.fail();
        }

        for (int i = 0; i < dst.length; i++) {
            dst[i] = getModificationStamp(i);
        }
    }

    public String getStringById(int id) {
        if (id < 0) {
            Asserts.fail();
        }

        return strings.get(id); // nullable
    }

    // With addIfMissing false, a missing string gives 0. Id 0 is never handed out: a new string
    // gets strings.size(), but at least 1, so the first string in an empty table gets id 1. This
    // assumes strings.size() is one past the highest id in use.
    public int getOrAddStringId(String s, boolean addIfMissing) {
        int id = stringIds.b(s);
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

    // 0 means no thread. Names are built lazily from the thread records, keyed by thread id. A
    // thread without a name gets "<Thread id>".
    public String getThreadName(int id) {
        if (id == 0) return "-";

        buildThreadNames();

        if (threadNames == null) {
            Asserts.fail();
        }

        String result = threadNames.e(id);
        if (result == null) {
            result = "<Thread " + id + '>';
        }
        return result;
    }

    private void buildThreadNames() {
        if (threadNames != null) return;

        threadNames = new a.a.ap<>();
        for (IndexedEntry<ThreadRecord> entry : threads) {
            ThreadRecord value = entry.getValue();
            String name = getStringById(value.nameId);
            if (name == null) continue;
            threadNames.a(value.threadId, name);
        }
    }

    // Creates the record on first use. Every call drops threadsCache and threadNames, so both are
    // rebuilt from all records on the next access.
    public void setThreadRecord(int row, int id, int tableIndex, int connectionName, int threadId, long allocatedBytes, int allocatedObjects, long createdMillis, long duration) {
        ThreadRecord data = threads.get(row);
        if (data == null) {
            data = new ThreadRecord();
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

        threadFirstTime.a(threadId, createdMillis);
        threadLastTime.a(threadId, duration);

        threadsCache = null;
        threadNames = null;
    }

    // If a record already exists, its cached MethodInfo is dropped so getOrLoadMethod rebuilds it;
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

    public int getFrameMethodId(int id) {
        return resolveMethodId(getFrameCodePoint(id));
    }

    public long getCallCount(int id) {
        return callCounts.get(id);
    }

    public long getCallCountFor(MethodInfo methodInfo) {
        return getCallCount(methodInfo.getId());
    }

    public long getAllocObjectCount(int id) {
        return allocObjectCounts.get(id);
    }

    public MethodInfo getMethodOf(int codePoint) {
        int methodId = resolveMethodId(codePoint);

        return getOrLoadMethod(methodId);
    }

    // Strips the count from a code point. For 0xC0180005 the mask keeps the low 19 bits and yields
    // method 5. A long-form code must exist in codePoints, or getRequired fails.
    private int resolveMethodId(int id) {
        if (id >= 0) return id;

        if ((id & FLAG_SHORT_FORM) != 0) {
            return id & MAX_SHORT_INDEX;
        }

        CodePointRecord entry = codePoints.getRequired(id & ~FLAG_INDEXED);
        return entry.methodId;
    }

    // Same decoding as resolveMethodId, but a long-form index with no record gives 0 instead of
    // failing.
    private int resolveMethodIdOrZero(int id) {
        if (id >= 0) return id;

        if ((id & FLAG_SHORT_FORM) != 0) {
            return id & MAX_SHORT_INDEX;
        }

        CodePointRecord entry = codePoints.get(id & ~FLAG_INDEXED);
        return entry == null ? 0 : entry.methodId;
    }

    // Takes a frame id. A frame with code point 0 has nothing to expand. When the platform
    // adjustment is enabled and the frame has a parent, the count is adjusted by the class name of
    // the parent frame's method.
    public int getExpandedCount(int id) {
        int codePoint = getFrameCodePoint(id);
        if (codePoint == 0) return 0;

        int extra = getExtraCount(codePoint);

        if (platformInfo.isEnabled()) {
            int parent = getFrameParent(id);
            if (parent > 0) {
                String className = getMethodRequired(parent).getClassName().getName();

                return platformInfo.adjustCount(extra, className);
            }
        }

        return extra;
    }

    // The count part of a code point; plain method ids have none and give 0. For 0xC0180005, the
    // arithmetic shift by 19 followed by the 11-bit mask drops both flag bits and yields 3.
    public int getExtraCount(int codePoint) {
        if (codePoint >= 0) return 0;

        if ((codePoint & FLAG_SHORT_FORM) != 0) {
            return (codePoint >> SHORT_FORM_SHIFT) & MAX_SHORT_COUNT;
        }

        CodePointRecord entry = codePoints.getRequired(codePoint & ~FLAG_INDEXED);
        return entry.count;
    }

    // A count of 0 or below returns methodId unchanged. A pair that fits is packed inline:
    // methodId 5 with count 3 gives 0x80000000 | 0x40000000 | (3 << 19) | 5 = 0xC0180005. A pair
    // that does not fit (methodId above 524287 or count above 2047) is looked up in map under its
    // (count, methodId) key. If it is new, it is appended to codePoints.
    public int internMethodId(a.a.bi map, int methodId, int count) {
        if (count <= 0) return methodId;

        if (methodId <= MAX_SHORT_INDEX && count <= MAX_SHORT_COUNT) {
            methodId |= FLAG_SHORT_FORM | FLAG_INDEXED;
            methodId |= count << SHORT_FORM_SHIFT;
            return methodId;
        }

        long pair = PackedIds.pack(count, methodId);
        // A zero from the map is read as not yet interned. Every stored code has FLAG_INDEXED set,
        // so none of them is zero, not even the one for codePoints index 0.
        int codePoint = map.d(pair);

        if (codePoint != 0) {
            return codePoint;
        }

        // The next free codePoints index. getRangeOf creates the record at that slot.
        codePoint = codePoints.size();

        CodePointRecord code = getRangeOf(codePoint);
        code.methodId = methodId;
        code.count = count;

        codePoint |= FLAG_INDEXED;
        map.a(pair, codePoint);

        return codePoint;
    }

    // Seeds map with every existing long-form code point under the same key internMethodId builds.
    // Later interning then reuses these entries instead of appending duplicates.
    public void exportMethodIds(a.a.bi map) {
        for (IndexedEntry<CodePointRecord> entry : codePoints) {
            CodePointRecord code = entry.getValue();
            long pair = PackedIds.pack(code.count, code.methodId);
            map.a(pair, entry.getIndex() | FLAG_INDEXED);
        }
    }

    public void setFrameEnd(int id, int value) {
        frames.setEnd(id, value);
    }

    public void setFrameWeight(int id, int value) {
        frames.setWeight(id, value);
    }

    public void setFrameIndex(int id, int value) {
        frames.setIndex(id, value);
    }

    public void setFrameStart(int id, int value) {
        frames.setStart(id, value);
    }

    public int getTableSize(int table) {
        return tableFor(table).size();
    }

    // A missing event row reads as 0. The column's offset indexes the row's values directly.
    public int getIntCell(EventTable table, int row, int column) {
        checkTableIndex(table.index);
        checkNonNegative(row);
        checkNonNegative(column);

        EventRecord rowInfo = events.get(row);
        if (rowInfo == null) return 0;

        int offset = ((EventColumn) table.getColumns().get(column)).offset;

        return rowInfo.values[offset];
    }

    // A long cell takes two consecutive ints, starting at the column offset.
    public long getLongCell(EventTable table, int row, int column) {
        checkTableIndex(table.index);
        checkNonNegative(row);
        checkNonNegative(column);

        EventRecord rowInfo = events.get(row);
        if (rowInfo == null) return 0;

        int offset = ((EventColumn) table.getColumns().get(column)).offset;

        return PackedIds.pack(rowInfo.values[offset], rowInfo.values[offset + 1]);
    }

    // Both bounds are inclusive; frames with code point 0 are skipped.
    public void collectRowsOf(RowMarker collector, int methodId, int fromRow, int toRow) {
        for (int i = fromRow; i <= toRow; i++) {
            int codePoint = getFrameCodePoint(i);
            if (codePoint == 0) continue;

            int extractedMethodId = resolveMethodId(codePoint);
            if (extractedMethodId != methodId) continue;

            collector.mark(i);
        }
    }

    public int internPair(int first, int second, boolean populate) {
        return stringIndexer.intern(first, second, populate);
    }

    // Reserves the next method id, which is never 0.
    public int ensureMethodCapacity() {
        int methodId = Math.max(methods.size(), 1);
        methods.reserve(methodId);
        return methodId;
    }

    // Requires at least row 0 to exist. Appends the next row and returns its id.
    public int ensureFrameCapacity() {
        int frameId = frames.size();
        if (frameId <= 0) {
            Asserts.fail();
        }

        frames.addRow(frameId);
        return frameId;
    }

    // Column ids 0..11 read the fixed built-in values, and 1000 is a synthetic column. A negative
    // id is the negated string id of an extension key. An extension key missing from the record,
    // or a row the buffer no longer holds, gives 0.
    public int getTelemetryValue(int row, int id) {
        TelemetryRecord data = telemetry.get(row);
        if (data == null) return 0;

        if (id >= 0) {
            // The sum of built-in values 7 and 8, with negatives treated as absent: 7 and -1 give
            // 7. Only when both are negative is -1 returned.
            if (id == 1000) {
                int built_in = data.values[7];
                int ext = data.values[8];

                if (built_in < 0 && ext < 0) {
                    return -1;
                }

                return Math.max(built_in, 0) + Math.max(ext, 0);
            }

            // Checked after the 1000 case, so only ids from 12 up other than 1000 reach this.
            if (id >= 12) {
                throw new InvalidValueException(id);
            }

            return data.values[id];
        }
        else {
            int key = -id;
            int[] keys = data.keys;
            for (int i = 0; i < keys.length; i++) {
                if (keys[i] == key) {
                    return data.extValues[i];
                }
            }
        }

        return 0;
    }

    // Both keys must be positive key ids. The scan stops once both have been seen; a key the
    // record lacks contributes 0 to the packed result.
    public long getPairedTelemetry(int row, int key1, int key2) {
        if (row < 0) {
            throw new InvalidValueException(row);
        }

        if (key1 <= 0) {
            throw new InvalidValueException(key1);
        }

        if (key2 <= 0) {
            throw new InvalidValueException(key2);
        }

        TelemetryRecord data = telemetry.peek(row);
        if (data == null) return 0;

        int value1 = 0;
        int value2 = 0;
        int count = 0;
        int[] keys = data.keys;
        for (int i = 0; i < keys.length; i++) {
            int key = keys[i];
            if (key == key1) {
                value1 = data.extValues[i];
                count++;
            }
            else if (key == key2) {
                value2 = data.extValues[i];
                count++;
            }

            if (count == 2) {
                break;
            }
        }

        return PackedIds.pack(value1, value2);
    }

    private int processorCount;

    // Computed once and cached. It is never below 1, so dividing by it cannot fail, and a snapshot
    // without the property gives 1.
    public int getProcessorCount() {
        if (processorCount == 0) {
            processorCount = Math.max(getIntProperty("tele.processor_count"), 1);
        }

        return processorCount;
    }

    // Looks the key up without adding it, so a database that never received this key gives 0 and
    // no string id is created. The int value is widened by the long multiplier, so scaling by 1000
    // cannot overflow.
    public final long getClockNs(int tickCount) {
        int clockId = getOrAddStringId("tele.clock_sec", false);
        if (clockId <= 0) {
            return 0;
        }

        // The negated id selects the extension column, per getTelemetryValue's sign rule.
        return getTelemetryValue(tickCount, -clockId) * 1000L;
    }

    // The directory is created if needed, then checked for existence, type and write access, each
    // failure with its own user message. A failed write deletes the partial file before the error
    // is thrown. The writer does all its work in its constructor.
    public File captureSnapshot(String ownerName, String pid, String platformInfo, String waitingTech, long waitingSince, int holdersCount, long snapshotNs, long callSamplingCount) {
        File snapshotDir = SnapshotDir.get();

        FileUtil.createDirectories(snapshotDir);

        if (!snapshotDir.exists()) {
            throw new UserException("Snapshot directory does not exist: " + snapshotDir.getAbsolutePath());
        }

        if (!snapshotDir.isDirectory()) {
            throw new UserException("Path to snapshot directory does not represent a directory: " + snapshotDir.getAbsolutePath());
        }

        if (!FileUtil.isWritable(snapshotDir)) {
            throw new UserException("User " + System.getProperty("user.name") + " has no write access to the directory " + snapshotDir.getAbsolutePath());
        }

        File file = Agent.suggestSnapshotFile(ownerName, snapshotDir, pid, holdersCount, ".snapshot");
        String fileName = FileUtil.getPath(file);

        try {
            long flags = callSamplingCount;

            if (telemetryEnabled) {
                flags |= 8L;
            }

            //noinspection UnusedAssignment
            SnapshotWriter ignored = new SnapshotWriter(this, file, pid, platformInfo, waitingTech, waitingSince, snapshotNs, flags);
        }
        catch (Exception e) {
            FileUtil.delete(file);

            throw new UserException("Cannot capture snapshot " + fileName, e);
        }

        return file;
    }

    // Copies a row stream into the journal, table by table, until a table index of -1. That -1 is
    // journalled too, and then the journal is finished. Rows are parsed only later, when
    // updateStampsAndLoad drains the journal. The copy must therefore stay exactly what
    // readTableRows expects.
    @Override
    public void updateTables(DataInputStream source) {
        BinaryReader buffer = new BinaryReader(new BufferedInputStream(source), streamSource, -1);

        try {
            while (true) {
                int tableIndex = buffer.readInt();

                journal.writeInt(tableIndex);

                if (tableIndex == -1) {
                    journal.finish();
                    break;
                }

                copyTableRows(buffer, tableIndex);
            }
        }
        catch (IOException e) {
            throw new SnapshotFormatException(streamSource, e);
        }
    }

    public void reloadAll() {
        updateStampsAndLoad(new int[T_LAST + 1]);
    }

    // Parses everything the journal holds, then rebuilds the derived indexes. oldStamps are the
    // modification stamps from before this load. An all-zero array, as reloadAll passes, means
    // nothing was loaded before. The journal is released even when parsing throws.
    public void updateStampsAndLoad(int[] oldStamps) {
        boolean anyRows = false;

        a.a.d buffer = journal.drain();

        BinaryReader in = new BinaryReader(new ByteArrayInputStream(buffer.l(), 0, buffer.a()), streamSource, buffer.a());

        try {
            while (true) {
                int table = in.readTableIndex();
                if (table == -1) {
                    break;
                }

                if (readTableRows((RecordReader) in, table)) {
                    anyRows = true;
                }
            }
        }
        finally {
            journal.release();
        }

        // A file snapshot with over a million thread frame index entries but no frames is treated
        // as cut short. A diagnostic dump goes to the log, and loading stops with a user-facing
        // error.
        if (controller == null && threadFrameIndex.size() > 1000000 && frames.size() == 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("snapshot truncated:\n");
            builder.append("DB: file=").append(getSnapshotFile()).append('\n');
            builder.append('\n');

            // The stats part of the dump is best effort; a failure there must not hide the
            // truncation error.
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
                    builder.append(loaderInfo.describe());
                    builder.append('\n');
                }
            }

            UserException exception = new UserException("The snapshot file seems truncated and cannot be opened");
            Log.error(builder.toString(), exception);
            throw exception;
        }

        // Everything from here to the telemetry start index applies only to a live database.
        if (controller != null) {
            // Runs at most once, on the first nonzero old stamp, so never on a first load. Each
            // table index the iterator yields for the old table-generation stamp is emptied.
            // Array-backed tables use their own clear; the rest go through tableFor.
            for (int oldStamp : oldStamps) {
                if (oldStamp == 0) continue;

                StampIterator iterator = new StampIterator<>(tableGenerations, oldStamps[T_TABLE_GENERATION]);
                while (iterator.hasNext()) {
                    int tableIndex = iterator.next();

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

            // With status bit 0x8000 set, telemetry is on. Otherwise it follows the tracing state
            // while CPU profiling is active. When neither applies, the flag keeps its previous
            // value.
            if ((status & 0x8000L) != 0) {
                telemetryEnabled = true;
            }
            else if (Controller.isCPUProfiling(status)) {
                telemetryEnabled = Controller.isCPUTracing(status);
            }

            // Fixup
            {
                LongArray tfi = threadFrameIndex;

                // Entries ThreadFrameIndex reports as obsolete are zeroed in place; the array
                // keeps its size.
                for (int i = 0; i < tfi.size(); i++) {
                    long value = tfi.get(i);
                    if (ThreadFrameIndex.isObsolete(value)) {
                        tfi.set(i, 0);
                    }
                }
            }

            // Telemetry
            {
                // An absent property leaves the buffer start unchanged.
                Integer index = getIntPropertyOrNull("yjp.telemetry.new.start.index");
                if (index != null) {
                    telemetry.setStart(index);
                }
            }
        }

        retrieveJeeRecords();
        computeTableTree();

        stringIndexer.clear();
        topTableNames.clear();

        {
            // The property holds names separated by newlines. A missing or empty value leaves the
            // set empty.
            String value = getStringProperty("yjp.full.top.table.names");
            if (value != null && !value.isEmpty()) {
                String[] segments = value.split("\n");
                Collections.addAll(topTableNames, segments);
            }
        }

        // The per-table row and key lists are rebuilt from scratch on every load, from all event
        // records, not only the new ones.
        rowToTable.f();
        rowCounts.f();
        for (EventTable table : getTables()) {
            table.rows.g();
            table.keys.g();
        }

        for (IndexedEntry<EventRecord> entry : events) {
            int row = entry.getIndex();
            EventRecord record = entry.getValue();
            int tableIndex = record.recordId;
            rowToTable.a(tableIndex, row);
        }

        this.rowIndices = rowToTable.i();

        // Sorted so that each table's rows, keys and running counts are filled in ascending order.
        Arrays.sort(rowIndices);

        parentIndex.clear();

        for (int row : rowIndices) {
            int index = rowToTable.e(row);

            EventTable table = getTableForRow(index);
            if (table == null) continue;
            table.rows.b(index);
            table.keys.b(row);

            rowCounts.a(row, table.rows.a());

            ForeignKeyColumn parent = table.getParentColumn();
            // Only nonzero parent values are indexed. A table without a parent column contributes
            // nothing.
            if (parent != null) {
                int parentId = parent.getValue(index);
                if (parentId != 0) {
                    parentIndex.put(parentId, index);
                }
            }
        }

        long startedAt = System.currentTimeMillis();

        loadCpuRecords();

        long elapsed = System.currentTimeMillis() - startedAt;
        // Logged only when the CPU record collection took over 50 ms.
        if (elapsed > 50) {
            Log.info("retrieveJeeRecords: " + jeeRecords.rowCount + '/' + jeeRecords.totalCount + ' ' + elapsed + " ms");
        }

        // Aggregators are invalidated only when event rows arrived; changes to other tables keep
        // their results.
        if (anyRows) {
            if (aggregator != null) {
                aggregator.invalidate();
            }

            for (Aggregator aggregator : aggregators) {
                aggregator.invalidate();
            }
        }

        // Memory pools are rebuilt lazily on the next request, from the possibly changed
        // properties.
        poolsAll = null;
        poolsNonHeap = null;

        // Only telemetry rows past the old telemetry stamp are post-processed, and listeners hear
        // of them once per load.
        processTelemetryRows(oldStamps[T_TELEMETRY]);
    }

    // Flags each state in the given telemetry rows whose frame is a callable method. The bit is
    // ORed in, so processing a row again leaves it unchanged.
    private void processTelemetryRows(int tableGenerationStamp) {
        IndexIterator iterator = getRowIterator(tableGenerationStamp);

        while (iterator.hasNext()) {
            int tick_index = iterator.next();

            TelemetryRecord row = telemetry.getRequired(tick_index);

            TelemetryState[] record_states = row.states;
            for (TelemetryState state : record_states) {
                if (isCallableMethod(state.frameId)) {
                    state.flags |= 0x800000;
                }
            }
        }

        notifyListenersAdded();
    }

    private void loadCpuRecords() {
        if (controller != null) {
            jeeRecords.clear();
        }

        long startNs = getCpuStartNs();
        if (startNs <= 0) {
            return;
        }

        long endNs = getCpuEndNs();

        TimeFilter collector = new TimeRangeFilter(this, startNs, endNs);
        collectJspAndDbStats(jeeRecords, collector);
    }

    // Fills resultBefore with per-technology call totals. Database calls are checked against all
    // the listed database tables: a row counts as having records when any of those tables holds it
    // in range. Web and JNDI calls check only their own table. The two prepared-statement tables
    // with the expand flag take their command text from the parent table.
    public void collectJspAndDbStats(JeeRecordSet resultBefore, TimeFilter filter) {
        collectCallStats(resultBefore, TechnologyCategory.WEB, null, TechnologyType.NONE, "JSP/Servlet", filter, false);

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

        collectCallStats(resultBefore, TechnologyCategory.DATABASE, dependencyTables, TechnologyType.NONE,
                "SQL.Statement.Query", filter, false
        );

        collectCallStats(resultBefore, TechnologyCategory.DATABASE, dependencyTables, TechnologyType.NONE,
                "SQL.Prepared Statement.Query", filter, true
        );

        collectCallStats(resultBefore, TechnologyCategory.DATABASE, dependencyTables, TechnologyType.NONE,
                "SQL.Prepared Statement.Open", filter, true
        );

        collectCallStats(resultBefore, TechnologyCategory.DATABASE, dependencyTables, TechnologyType.MONGO_DB,
                "MongoDB", filter, false
        );

        collectCallStats(resultBefore, TechnologyCategory.DATABASE, dependencyTables, TechnologyType.HBASE,
                "HBase", filter, false
        );

        collectCallStats(resultBefore, TechnologyCategory.DATABASE, dependencyTables, TechnologyType.CASSANDRA,
                "Cassandra", filter, false
        );

        collectCallStats(resultBefore, TechnologyCategory.DATABASE, dependencyTables, TechnologyType.JPA_HIBERNATE,
                "JPA/Hibernate", filter, false
        );

        collectCallStats(resultBefore, TechnologyCategory.DATABASE, dependencyTables, TechnologyType.JPA_ECLIPSE_LINK,
                "JPA/EclipseLink", filter, false
        );

        collectCallStats(resultBefore, TechnologyCategory.DATABASE, dependencyTables, TechnologyType.JPA_DATA_NUCLEUS,
                "JPA/DataNucleus", filter, false
        );

        collectCallStats(resultBefore, TechnologyCategory.DATABASE, dependencyTables, TechnologyType.JPA_OPEN_JPA,
                "JPA/OpenJPA", filter, false
        );

        collectCallStats(resultBefore, TechnologyCategory.JNDI, null, TechnologyType.NONE,
                "JNDI", filter, false
        );
    }

    // Returns the rows of the named tables that finished and whose start and end both pass the
    // filter; names with no table are skipped. Within one connection, a call that starts before
    // the last accepted call ended is dropped, so nested calls count once. With [10,20] accepted,
    // [15,25] is dropped and [20,30] is kept.
    private a.a.x findRowsInRange(TimeFilter dt, String[] requestedTables) {
        HashSet<EventTable> requested = new HashSet<>();
        for (String name : requestedTables) {
            EventTable table = getTableByName(name);
            if (table == null) continue;

            requested.add(table);
        }

        a.a.x validRows = new a.a.x();
        a.a.aj connectionTip = new a.a.aj();

        // Walks rows in sorted order, which lets the per-connection rule keep the first of
        // overlapping calls.
        for (int index : rowIndices) {
            int rowId = rowToTable.e(index);
            EventTable table = getTableForRow(rowId);
            if (table == null) continue;

            if (!requested.contains(table)) continue;

            int connectionId = table.getConnectionId(rowId);
            long callStart = table.getStartTime(rowId);
            long callEnd = table.getEndTime(rowId);

            if (table.isUnfinished(rowId)) continue;

            if (!dt.accepts(callStart, connectionId)) continue;
            if (!dt.accepts(callEnd, connectionId)) continue;

            if (callStart < connectionTip.e(connectionId)) continue;
            connectionTip.a(connectionId, callEnd);

            validRows.e(rowId);
        }
        return validRows;
    }

    // Aggregates the finished rows of tableName whose start and end pass the filter into
    // TechnologyRef totals. Rows with an empty command or class id 0 are skipped. Every accepted
    // row is counted twice: once under connection 0 for the global view, and once under its own
    // connection.
    private void collectCallStats(JeeRecordSet resultBefore, TechnologyCategory categoryId, String[] dependencyTables, TechnologyType techType, String tableName, TimeFilter filter, boolean shouldExpand) {
        EventTable table = getTableByName(tableName);
        if (table == null) return;

        if (dependencyTables == null) {
            String[] excluded = {
                    tableName,
            };

            dependencyTables = excluded;
        }

        a.a.x referenced = findRowsInRange(filter, dependencyTables);

        ForeignKeyColumn parentColumn;
        StringColumn commandColumn;
        StringColumn hintColumn;

        // In expanded mode the command comes from the parent row, found through the parent column,
        // and there is no hint. A table without a parent column yields nothing.
        if (shouldExpand) {
            parentColumn = table.getParentColumn();
            if (parentColumn == null) return;

            EventTable parentTable = table.getParentTable();
            if (parentTable == null) {
                Asserts.fail();
            }
            commandColumn = parentTable.getCommandColumn();
            hintColumn = null;
        }
        else {
            parentColumn = null;
            commandColumn = table.getCommandColumn();
            hintColumn = table.getHintColumn();
        }

        if (commandColumn == null) return;

        HashMap<ConnectionInfo, TechnologyRef> results = new HashMap<>();
        a.a.ce<Key> seen = new a.a.ce<>();

        RowIterator iterator = getRowsOf(table);
        while (iterator.hasNext()) {
            int rowId = iterator.next();

            if (table.isUnfinished(rowId)) continue;

            long callStart = table.getStartTime(rowId);
            long callEnd = table.getEndTime(rowId);

            if (!filter.accepts(callStart)) continue;
            if (!filter.accepts(callEnd)) continue;

            int commandId = parentColumn != null ? parentColumn.getValue(rowId) : rowId;
            String command = commandColumn.getString(commandId, "");
            if (command.isEmpty()) continue;

            int metadataPairId = table.getConnectionId(rowId);
            int classId = table.getClassId(rowId);
            if (classId == 0) continue;

            String hint;
            CallType typeHint;

            // These technologies need the hint column; rows of a table without one are skipped.
            if (techType == TechnologyType.MONGO_DB ||
                techType == TechnologyType.HBASE ||
                techType == TechnologyType.CASSANDRA ||
                techType == TechnologyType.JPA_HIBERNATE ||
                techType == TechnologyType.JPA_ECLIPSE_LINK ||
                techType == TechnologyType.JPA_DATA_NUCLEUS ||
                techType == TechnologyType.JPA_OPEN_JPA
            ) {
                if (hintColumn == null) continue;

                hint = hintColumn.getString(rowId, "");

                if (techType == TechnologyType.MONGO_DB) {
                    typeHint = CallType.forMongoDb(command);
                }
                else if (techType == TechnologyType.HBASE) {
                    typeHint = CallType.forHBase(command);
                }
                else if (techType == TechnologyType.CASSANDRA) {
                    typeHint = CallType.DEFAULT;
                }
                else if (techType == TechnologyType.JPA_HIBERNATE) {
                    typeHint = CallType.forJpa(command, JpaProvider.HIBERNATE);
                }
                else if (techType == TechnologyType.JPA_ECLIPSE_LINK) {
                    typeHint = CallType.forJpa(command, JpaProvider.ECLIPSE_LINK);
                }
                else if (techType == TechnologyType.JPA_DATA_NUCLEUS) {
                    typeHint = CallType.forJpa(command, JpaProvider.DATA_NUCLEUS);
                }
                else if (techType == TechnologyType.JPA_OPEN_JPA) {
                    typeHint = CallType.forJpa(command, JpaProvider.OPEN_JPA);
                }
                else {
                    throw new InvalidValueException(techType);
                }
            }
            else {
                hint = command;
                typeHint = CallType.DEFAULT;
            }

            // The same nesting rule as in findRowsInRange, keyed by connection, hint and call
            // type. A call that starts before the last accepted call with the same key ended is
            // dropped.
            Key seenMarker = new Key(this, metadataPairId, hint, typeHint);
            if (callStart < seen.b(seenMarker)) {
                continue;
            }
            seen.a(seenMarker, callEnd);

            boolean anyRecord = referenced.h(rowId);

            ConnectionInfo info;

            long timeNs = callEnd - callStart;
            // Totals are kept in microseconds, while maxTime stays in nanoseconds. A 2,500,000 ns
            // call adds 2500 to totalTime and is compared as 2,500,000 against maxTime.
            long time = timeNs / 1000;

            boolean stackPresent = snapshotFile != null;
            int live = table.database.getRowTableIndex(rowId);

            for (int iteration = 0; iteration < 2; iteration++) {
                boolean showGlobals = iteration == 0;
                int connectionId = showGlobals ? 0 : metadataPairId;

                info = new ConnectionInfo(anyRecord, connectionId, classId, hint, typeHint);

                TechnologyRef result = results.get(info);

                if (result == null) {
                    if (techType == TechnologyType.MONGO_DB ||
                        techType == TechnologyType.HBASE ||
                        techType == TechnologyType.JPA_HIBERNATE ||
                        techType == TechnologyType.JPA_ECLIPSE_LINK ||
                        techType == TechnologyType.JPA_DATA_NUCLEUS ||
                        techType == TechnologyType.JPA_OPEN_JPA
                    ) {
                        result = TechnologyRef.ofTechnology(classId, hint, typeHint);
                    }
                    else if (techType == TechnologyType.CASSANDRA) {
                        result = TechnologyRef.ofClassMethod(classId, command, hint);
                    }
                    else if (categoryId == TechnologyCategory.DATABASE) {
                        result = TechnologyRef.ofName(classId, hint);
                    }
                    else if (categoryId == TechnologyCategory.WEB) {
                        result = TechnologyRef.ofTechnology(classId, hint, CallType.CALL_PATTERN);
                    }
                    else if (categoryId == TechnologyCategory.JNDI) {
                        result = TechnologyRef.ofTechnology(classId, hint, CallType.JNDI_CALL);
                    }
                    else {
                        throw new InvalidValueException(categoryId);
                    }

                    results.put(info, result);

                    // The technology list receives only the global entry, and only for snapshots
                    // opened from a file.
                    if (stackPresent && iteration == 0) {
                        getTechnologyList(categoryId).add(result);
                    }

                    resultBefore.add(connectionId, classId, result);
                }

                result.totalTime += time;
                result.count++;
                result.hasRecords = anyRecord;

                // The first row always becomes the slowest; a later row replaces it only when
                // strictly slower.
                if (result.slowestRow == 0 || timeNs > result.maxTime) {
                    result.slowestRow = live;
                    result.maxTime = timeNs;
                }
            }
        }
    }

    // For each frame id from 1 up, records in the frame's MethodInfo the first and last frame id
    // that resolve to it; -1 marks an unset first id. Every frame from 1 must resolve to a method,
    // or getMethodRequired fails.
    private void retrieveJeeRecords() {
        int methodCount = getRowCount();
        for (int i = 1; i < methodCount; i++) {
            MethodInfo info = getMethodRequired(i);

            if (info.getFirstId() == -1) {
                info.setFirstId(i);
            }

            if (i > info.getLastId()) {
                info.setLastId(i);
            }
        }
    }

    // Drops every cached MethodInfo and recomputes each method's first and last frame ids.
    public void resetCaches() {
        Arrays.fill(tableCache, null);
        retrieveJeeRecords();
    }

    // Without a filter, one shared aggregator is returned. Each filtered call creates a new one
    // and registers it, so later loads invalidate it too.
    public Aggregator getAggregator(EventFilter dt) {
        if (dt == null) {
            if (aggregator == null) {
                aggregator = new Aggregator(this, null);
            }

            return aggregator;
        }
        else {
            Aggregator result = dt.createAggregator();
            aggregators.add(result);
            return result;
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    // Threads
    //------------------------------------------------------------------------------------------------------------------

    public ProfileThread getProfileThread(int id) {
        getExtThreads();

        ProfileThread thread = getOrCreateThread(id);
        return thread;
    }

    private ProfileThread getOrCreateThread(int id) {
        ProfileThread thread = threadCache.e(id);
        if (thread == null) {
            thread = new ProfileThread(this, id);
            threadCache.a(id, thread);
        }
        return thread;
    }

    // Threads in state 0 are evicted from threadCache and left out. The array stays cached until
    // the next setThreadRecord.
    public ProfileThread[] getExtThreads() {
        if (threadsCache != null) {
            return threadsCache;
        }

        ArrayList<ProfileThread> result = new ArrayList<>();
        for (IndexedEntry<ThreadRecord> entry : threads) {
            ThreadRecord data = entry.getValue();

            int state = data.state;

            if (state == 0) {
                threadCache.f(data.threadId);
                continue;
            }

            ProfileThread thread = getOrCreateThread(data.threadId);
            thread.state = state;
            thread.tableIndex = data.tableIndex;
            thread.allocatedBytes = data.allocatedBytes;
            thread.hasAllocations = data.allocatedObjects != 0;
            result.add(thread);
        }

        threadsCache = result.toArray(new ProfileThread[0]);
        return threadsCache;
    }

    // An id without a cached thread falls back to thread 1.
    public ProfileThread getThreadOrDefault(int id) {
        getExtThreads();

        ProfileThread thread = getOrCreateThread(threadCache.e(id) == null ? 1 : id);
        return thread;
    }

    //------------------------------------------------------------------------------------------------------------------

    public ArrayList<TechnologyRef> getTechnologyList(TechnologyCategory category) {
        return technologyLists[category.ordinal()];
    }

    public String describeCallFrame(int callFrame) {
        StringBuilder builder = new StringBuilder(64);
        builder.append('#');
        builder.append(callFrame);
        builder.append(": ");

        GenerationRecord range = generations.getRequired(callFrame);
        String classMethodName = getStringById(range.nameId);

        builder.append(classMethodName);

        return builder.toString();
    }

    // Generation 1 starts at 0; generation n starts where generation n - 1 ended.
    public String describeTimeRange(int callFrame) {
        StringBuilder builder = new StringBuilder();

        long start;
        if (callFrame == 1) {
            start = 0;
        }
        else {
            start = generations.getRequired(callFrame - 1).endTime;
        }
        builder.append(Format.formatTime(start));

        builder.append(" - ");

        long end = generations.getRequired(callFrame).endTime;
        builder.append(Format.formatTime(end));

        return builder.toString();
    }

    // The result may be a merged method.
    public MethodInfo getMethodOrNull(int id) {
        // Takes a frame id, not a method id: the method comes from the frame's code point. Zero
        // gives null, and a negative id throws.
        if (id == 0) {
            return null;
        }

        if (id < 0) {
            throw new InvalidValueException(id);
        }

        int codePoint = getFrameCodePoint(id);
        int methodId = resolveMethodId(codePoint);

        MethodInfo methodInfo = getOrLoadMethod(methodId);

        return methodInfo;
    }

    // Like getMethodOrNull, but a long-form code point with no record gives null instead of
    // throwing.
    public MethodInfo getMethodOrNullByIndex(int id) {
        if (id == 0) {
            return null;
        }

        if (id < 0) {
            throw new InvalidValueException(id);
        }

        int codePoint = getFrameCodePoint(id);
        int methodId = resolveMethodIdOrZero(codePoint);
        if (methodId == 0) {
            return null;
        }

        MethodInfo methodInfo = getOrLoadMethod(methodId);
        return methodInfo;
    }

    // Builds and caches the MethodInfo for a method id, growing the cache to methodId + 10240 when
    // needed. A method with no record gets an empty placeholder record, stored in methods, and the
    // name "unknown_<id>", so later lookups see the same record. Missing class or package names
    // become "unknown".
    public MethodInfo getOrLoadMethod(int methodId) {
        if (methodId >= tableCache.length) {
            MethodInfo[] next = new MethodInfo[methodId + 10 * 1024];
            System.arraycopy(tableCache, 0, next, 0, tableCache.length);
            tableCache = next;
        }

        MethodInfo result = tableCache[methodId];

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
            methodName = Strings.notNull(getStringById(row.nameId), "unknown");
        }

        ClassName className = new ClassName(this, Strings.notNull(getStringById(row.classNameId), "unknown"));

        String argTypes = getStringById(row.signatureId);

        MethodSignature argumentTypes;

        // Empty and "()" signatures share one instance. Other signatures are normalised and
        // interned, so equal signatures share one string.
        if (Strings.isEmpty(argTypes) || "()".equals(argTypes)) {
            argumentTypes = emptySignature;
        }
        else {
            argTypes = MethodInfo.normalizeSignature(argTypes, true).intern();
            argumentTypes = new MethodSignature(this, argTypes);
        }

        MethodLabel name = new MethodLabel(this, className, argumentTypes, methodName);

        ClassName packageName = new ClassName(this, Strings.notNull(getStringById(row.packageNameId), "unknown"));

        String resultTypeName = getStringById(row.returnTypeId);
        resultTypeName = platformInfo.decodeReturnType(resultTypeName, className.getName());
        result = new MethodInfo(methodId, className, name, argumentTypes, packageName, resultTypeName);
        tableCache[methodId] = result;
        return result;
    }

    // Requires a positive frame id.
    public MethodInfo getMethodRequired(int id) {
        if (id <= 0) {
            throw new InvalidValueException(id);
        }
        MethodInfo result = getMethodOrNull(id);
        if (result == null) {
            Asserts.fail();
        }

        return result;
    }

    // For a merged method, the frame's parent is returned instead of the frame itself.
    public int getMethodTargetId(int methodId) {
        MethodInfo methodInfo = getMethodOrNullByIndex(methodId);
        if (methodInfo != null && methodInfo.merged) {
            methodId = getFrameParent(methodId);
        }

        return methodId;
    }

    public MethodInfo[] getThreadRows() {
        return tableCache;
    }

    public boolean isMarked(int row) {
        return markedRows.h(row);
    }

    public final boolean isCallableMethod(int methodId) {
        if (methodId <= 0) return false;
        MethodInfo methodInfo = getMethodOrNullByIndex(methodId);
        return methodInfo != null && methodInfo.isCallable();
    }

    // Marks every frame whose method already occurs on the path from the root to it, such as the
    // inner call of a recursion. For root, A(m1), B(m2), C(m1), only C is marked. The walk is
    // iterative, so a deep tree does not exhaust the Java stack.
    private void computeTableTree() {
        markedRows.f();

        // Counts how often each method occurs on the current path.
        a.a.ac table = new a.a.ac(tableCache.length, 1.0F);

        a.a.r rows = new a.a.r();
        rows.b(0);
        while (!rows.c()) {
            int top = rows.c(rows.a() - 1);
            // -1 is the exit marker pushed before a frame's children. Reaching it means all
            // children are done, so the frame under it is left and its method's count drops by
            // one.
            if (top == -1) {
                rows.f(rows.a() - 1);

                int parent = rows.f(rows.a() - 1);
                if (parent != 0) {
                    int parentTable = getFrameMethodId(parent);

                    table.b(parentTable, -1);
                }

                continue;
            }

            // Frame 0 is the root and has no method of its own.
            if (top != 0) {
                int tableIndex = getFrameMethodId(top);

                int size = table.e(tableIndex);
                if (size > 0) {
                    markedRows.e(top);
                }

                table.b(tableIndex, 1);
            }

            rows.b(-1);

            int child = getFrameFirstChild(top);
            // A sibling chain ends at -1.
            while (child != -1) {
                rows.b(child);
                child = getFrameNextSibling(child);
            }
        }
    }

    // Reads one table's rows: a count, then for each row its number, a stamp and, when the stamp
    // is positive, a payload. A non-positive stamp clears the row. Array-backed tables reset an
    // in-range slot to zero, list-backed tables null it, and rows beyond the current size are
    // ignored. Returns true only if at least one T_EVENT row was stored, which is what makes
    // updateStampsAndLoad invalidate aggregators.
    public boolean readTableRows(RecordReader buffer, int table) {
        // Despite the local names, the created-millis thread field is present only when
        // hasCpuData() is true, and the duration field only when hasTracingData() is.
        // copyTableRows uses the same pairing.
        boolean hasAllocationRecordingData = hasCpuData();
        boolean hasCpuData = hasTracingData();

        int rowCount = buffer.readInt();
        boolean poolsChanged = false;

        for (int i = 0; i < rowCount; i++) {
            int row = buffer.readInt();
            if (row < 0) {
                throw new SnapshotFormatException(streamSource, "table row=" + row);
            }

            int stamp = buffer.readInt();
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
                    // Frame rows are linked into a tree, so a cleared frame cannot be represented
                    // and the whole read fails.
                    throw new InvalidValueException("attempt to clear frame");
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
                        String value = buffer.readString();
                        // A null string leaves its id unregistered.
                        if (value != null) {
                            registerString(row, value);
                        }
                        break;
                    }
                    case T_THREAD: {
                        int id = buffer.readInt();
                        int tableIndex = buffer.readInt();
                        int connectionName = buffer.readInt();
                        int threadId = buffer.readInt();
                        long allocatedBytes = buffer.readLong();
                        int allocatedObjects = buffer.readInt();

                        long createdMillis;
                        if (hasAllocationRecordingData) {
                            createdMillis = buffer.readLong();
                        }
                        else {
                            createdMillis = 0;
                        }

                        long duration;
                        if (hasCpuData) {
                            duration = buffer.readLong();
                        }
                        else {
                            duration = 0;
                        }

                        setThreadRecord(row, id, tableIndex, connectionName, threadId, allocatedBytes, allocatedObjects, createdMillis, duration);
                        break;
                    }
                    case T_METHOD: {
                        int returnType = buffer.readInt();
                        int argumentTypes = buffer.readInt();
                        // The six ints arrive in the order nameId, signatureId, classNameId,
                        // packageNameId, returnTypeId, sourceFileId. Java evaluates arguments left
                        // to right, so the third read happens here, before the three in the later
                        // arguments. Moving these reads into locals must keep that order.
                        setMethodRecord(row, buffer.readInt(), returnType, argumentTypes, buffer.readInt(), buffer.readInt(), buffer.readInt());
                        break;
                    }
                    case T_THREAD_FRAME_INDEX: {
                        int callCount = buffer.readInt();
                        int callFrame = buffer.readInt();
                        long packed = ThreadFrameIndex.pack(callCount, callFrame);
                        threadFrameIndex.set(row, packed);
                        break;
                    }
                    case T_MONITOR: {
                        int entries = buffer.readInt();
                        int waited = buffer.readInt();
                        int lockClass = buffer.readInt();
                        int timedWaited = buffer.readInt();
                        long entryTimeMillis = buffer.readLong();
                        long waitTimeMillis = buffer.readLong();

                        MonitorRecord rowObject = monitors.get(row);
                        if (rowObject == null) {
                            rowObject = new MonitorRecord();
                            monitors.set(row, rowObject);
                        }

                        rowObject.entries = entries;
                        rowObject.waited = waited;
                        rowObject.lockClass = lockClass;
                        rowObject.timedWaited = timedWaited;
                        rowObject.entryTime = entryTimeMillis;
                        rowObject.waitTime = waitTimeMillis;
                        break;
                    }
                    case T_CPU: {
                        long countValue = buffer.readLong();
                        long timeValue = buffer.readLong();

                        // A negative count is clamped to 0; the time value is kept as read.
                        cpuStats.set(row, Math.max(countValue, 0), timeValue);
                        break;
                    }
                    case T_INSTANCE_COUNT: {
                        int classIndex = buffer.readInt();
                        int methodIndex = buffer.readInt();
                        long size = buffer.readLong();

                        InstanceCountRecord rowObject = instanceCounts.get(row);
                        if (rowObject == null) {
                            rowObject = new InstanceCountRecord();
                            instanceCounts.set(row, rowObject);
                        }

                        rowObject.classIndex = classIndex;
                        rowObject.methodIndex = methodIndex;
                        rowObject.size = size;
                        break;
                    }
                    case T_FRAME: {
                        int parent = buffer.readInt();
                        int sibling = buffer.readInt();
                        int firstChild = buffer.readInt();
                        int lastChild = buffer.readInt();

                        frames.setRow(row, parent, sibling, firstChild, lastChild);
                        break;
                    }
                    case T_TABLE_GENERATION: {
                        TableGeneration rowObject = tableGenerations.get(row);
                        if (rowObject == null) {
                            rowObject = new TableGeneration();
                            tableGenerations.set(row, rowObject);
                        }

                        rowObject.stamp = stamp;
                        break;
                    }
                    case T_SNAPSHOT: {
                        int size = buffer.readInt();
                        long time = buffer.readLong();

                        SnapshotRecord rowObject = snapshots.get(row);
                        if (rowObject == null) {
                            rowObject = new SnapshotRecord();
                            snapshots.set(row, rowObject);
                        }

                        rowObject.size = size;
                        rowObject.time = time;
                        rowObject.stamp = stamp;
                        break;
                    }
                    case T_ALLOC_INFO: {
                        long instances = buffer.readLong();
                        long bytes = buffer.readLong();
                        long allocations = buffer.readLong();

                        AllocInfo rowObject = allocInfos.get(row);

                        if (rowObject == null) {
                            // An all-zero row is not created when the slot is empty. It does
                            // overwrite an existing record with zeros.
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
                        int count = buffer.readInt();
                        long size = buffer.readLong();

                        GenerationRecord rowObject = generations.get(row);
                        if (rowObject == null) {
                            rowObject = new GenerationRecord();
                            generations.set(row, rowObject);
                        }

                        rowObject.nameId = count;
                        rowObject.endTime = size;
                        break;
                    }
                    case T_PROPERTIES: {
                        int keyId = buffer.readInt();
                        int valueId = buffer.readInt();

                        PropertyRecord rowObject = getIntPairOf(row);
                        rowObject.keyId = keyId;
                        rowObject.valueId = valueId;

                        // Any property change drops the cached uptime, so getUptimeNs recomputes
                        // it from the new properties.
                        uptimeNs = 0;
                        break;
                    }
                    case T_TELEMETRY: {
                        int count = buffer.readCount();
                        int stateCount = buffer.readInt();

                        // A state count of -1 means the states were not sent. This is recorded
                        // through stateChanged, and the record gets an empty state list.
                        boolean stateChanged = stateCount != -1;
                        stateCount = Math.max(stateCount, 0);

                        TelemetryRecord rowObject = new TelemetryRecord(count, stateCount, stateChanged);
                        rowObject.stamp = stamp;

                        telemetry.moveTo(row);
                        telemetry.add(rowObject);

                        // The 12 built-in values always come first and always number 12.
                        // getTelemetryValue rejects column ids from 12 up, except 1000.
                        for (int j = 0; j < 12; j++) {
                            int value = buffer.readInt();
                            rowObject.values[j] = value;
                        }

                        // Counters
                        for (int k = 0; k < count; k++) {
                            int tag = buffer.readInt();
                            int value = buffer.readInt();
                            rowObject.keys[k] = tag;
                            rowObject.extValues[k] = value;
                        }

                        for (int s = 0; s < stateCount; s++) {
                            int id = buffer.readInt();
                            int nextId = buffer.readInt();
                            int frame = buffer.readInt();
                            long deltaNs = buffer.readLong();

                            TelemetryState state = new TelemetryState(id, nextId, frame, deltaNs);
                            rowObject.states[s] = state;
                        }
                        break;
                    }
                    case T_EXCEPTION: {
                        int exceptionClassId = buffer.readInt();
                        int messageId = buffer.readInt();
                        int definedAtId = buffer.readInt();
                        int threadId = buffer.readInt();
                        long timeMillis = buffer.readLong();

                        // The payload has already been read above, so skipping the record keeps
                        // the stream aligned.
                        if (!omitExceptionTelemetry) {
                            ExceptionRecord rowObject = exceptions.get(row);
                            if (rowObject == null) {
                                rowObject = new ExceptionRecord();
                                exceptions.set(row, rowObject);
                            }

                            rowObject.classId = exceptionClassId;
                            rowObject.messageId = messageId;
                            rowObject.definedAtId = definedAtId;
                            rowObject.threadId = threadId;
                            rowObject.time = timeMillis;
                        }
                        break;
                    }
                    case T_EVENT: {
                        int tableIndex = buffer.readInt();
                        int tableRow = buffer.readInt();

                        // Every event row gets a fresh record; an earlier record for the same row
                        // is replaced, not updated.
                        EventRecord rowObject = new EventRecord();
                        events.set(row, rowObject);

                        rowObject.tableIndex = tableIndex;
                        rowObject.recordId = tableRow;
                        poolsChanged = true;

                        int length = buffer.readCount();
                        rowObject.values = new int[length];
                        for (int j = 0; j < length; j++) {
                            rowObject.values[j] = buffer.readInt();
                        }
                        break;
                    }
                    case T_CODE_POINT: {
                        int methodId = buffer.readInt();
                        int count = buffer.readInt();

                        CodePointRecord rowObject = getRangeOf(row);
                        rowObject.methodId = methodId;
                        rowObject.count = count;
                        break;
                    }
                    case T_CALL_COUNT: {
                        long value = buffer.readLong();

                        callCounts.set(row, value);
                        break;
                    }
                    case T_ALLOC_POINT: {
                        int count = buffer.readInt();
                        int frameId = buffer.readInt();

                        long packed = AllocPoints.pack(count, frameId);
                        allocPoints.set(row, packed);
                        break;
                    }
                    case T_ALLOC_OBJECT_COUNT: {
                        long value = buffer.readLong();

                        allocObjectCounts.set(row, value);
                        break;
                    }
                    default:
                        throw new IllegalStateException("Invalid table index: " + table);
                }
            }

            // A table's stamp only ever grows. Cleared rows, with stamps of 0 or below, never
            // lower it.
            modificationStamps[table] = Math.max(modificationStamps[table], stamp);
        }
        return poolsChanged;
    }

    public void addEventTableIds(int tableIndex, int row, int... allocInfos) {
        EventRecord rowObject = new EventRecord();
        events.set(row, rowObject);

        rowObject.tableIndex = tableIndex;
        rowObject.recordId = row;
        rowObject.values = allocInfos;
    }

    public CodePointRecord getRangeOf(int row) {
        CodePointRecord rowObject = codePoints.get(row);
        if (rowObject == null) {
            rowObject = new CodePointRecord();
            codePoints.set(row, rowObject);
        }
        return rowObject;
    }

    private void registerString(int id, String value) {
        strings.set(id, value);
        stringIds.a(value, id);
    }

    public PropertyRecord getIntPairOf(int row) {
        PropertyRecord rowObject = properties.get(row);
        if (rowObject == null) {
            rowObject = new PropertyRecord();
            properties.set(row, rowObject);
        }

        return rowObject;
    }

    // Must consume exactly the fields readTableRows reads for each table, in the same order. A
    // field read in one place but not the other misaligns every following row. The two optional
    // thread fields depend on the same hasCpuData and hasTracingData calls in both methods.
    private void copyTableRows(BinaryReader in, int tableIndex) throws IOException {
        boolean hasAllocationRecordingData = hasCpuData();
        boolean hasCpuData = hasTracingData();

        int n = in.readInt();
        journal.writeInt(n);
        for (int j = 0; j < n; j++) {
            journal.writeInt(in.readInt());

            int i = in.readInt();
            journal.writeInt(i);

            // A non-positive stamp marks a cleared row, which carries no payload on either side.
            if (i <= 0) continue;

            switch (tableIndex) {
                case T_STRING: {
                    String s = in.readString();
                    journal.writeString(s);
                    break;
                }

                case T_THREAD: {
                    journal.writeInt(in.readInt());
                    journal.writeInt(in.readInt());
                    journal.writeInt(in.readInt());
                    journal.writeInt(in.readInt());
                    journal.writeLong(in.readLong());
                    journal.writeInt(in.readInt());

                    if (hasAllocationRecordingData) {
                        journal.writeLong(in.readLong());
                    }

                    if (hasCpuData) {
                        journal.writeLong(in.readLong());
                    }
                    break;
                }

                case T_MONITOR: {
                    journal.writeInt(in.readInt());
                    journal.writeInt(in.readInt());
                    journal.writeInt(in.readInt());
                    journal.writeInt(in.readInt());
                    journal.writeLong(in.readLong());
                    journal.writeLong(in.readLong());
                    break;
                }

                case T_METHOD: {
                    journal.writeInt(in.readInt());
                    journal.writeInt(in.readInt());
                    journal.writeInt(in.readInt());
                    journal.writeInt(in.readInt());
                    journal.writeInt(in.readInt());
                    journal.writeInt(in.readInt());
                    break;
                }

                case T_THREAD_FRAME_INDEX: {
                    journal.writeInt(in.readInt());
                    journal.writeInt(in.readInt());
                    break;
                }

                // The stamp alone is the row's content; no payload follows.
                case T_TABLE_GENERATION:
                    break;

                case T_PROPERTIES: {
                    journal.writeInt(in.readInt());
                    journal.writeInt(in.readInt());
                    break;
                }

                case T_SNAPSHOT: {
                    journal.writeInt(in.readInt());
                    journal.writeLong(in.readLong());
                    break;
                }

                case T_CALL_COUNT: {
                    journal.writeLong(in.readLong());
                    break;
                }

                case T_ALLOC_OBJECT_COUNT: {
                    journal.writeLong(in.readLong());
                    break;
                }

                case T_TELEMETRY: {
                    int count = in.readCount();
                    journal.writeInt(count);

                    // A value of -1 is copied as is and means no state list follows. The state
                    // loop below then runs zero times.
                    int stateCount = in.readInt();
                    journal.writeInt(stateCount);

                    for (int jj = 0; jj < 12; jj++) {
                        journal.writeInt(in.readInt());
                    }

                    for (int jj = 0; jj < count; jj++) {
                        journal.writeInt(in.readInt());
                        journal.writeInt(in.readInt());
                    }

                    for (int jj = 0; jj < stateCount; jj++) {
                        journal.writeInt(in.readInt());
                        journal.writeInt(in.readInt());
                        journal.writeInt(in.readInt());
                        journal.writeLong(in.readLong());
                    }
                    break;
                }

                case T_ALLOC_INFO: {
                    journal.writeLong(in.readLong());
                    journal.writeLong(in.readLong());
                    journal.writeLong(in.readLong());
                    break;
                }

                case T_GENERATION: {
                    journal.writeInt(in.readInt());
                    journal.writeLong(in.readLong());
                    break;
                }

                case T_FRAME: {
                    journal.writeInt(in.readInt());
                    journal.writeInt(in.readInt());
                    journal.writeInt(in.readInt());
                    journal.writeInt(in.readInt());
                    break;
                }

                case T_CPU: {
                    journal.writeLong(in.readLong());
                    journal.writeLong(in.readLong());
                    break;
                }

                case T_INSTANCE_COUNT: {
                    journal.writeInt(in.readInt());
                    journal.writeInt(in.readInt());
                    journal.writeLong(in.readLong());
                    break;
                }

                case T_EVENT: {
                    journal.writeInt(in.readInt());
                    journal.writeInt(in.readInt());
                    int length = in.readCount();
                    journal.writeInt(length);
                    for (int j1 = 0; j1 < length; j1++) {
                        journal.writeInt(in.readInt());
                    }
                    break;
                }

                case T_EXCEPTION: {
                    journal.writeInt(in.readInt());
                    journal.writeInt(in.readInt());
                    journal.writeInt(in.readInt());
                    journal.writeInt(in.readInt());
                    journal.writeLong(in.readLong());
                    break;
                }

                case T_CODE_POINT: {
                    journal.writeInt(in.readInt());
                    journal.writeInt(in.readInt());
                    break;
                }

                case T_ALLOC_POINT: {
                    journal.writeInt(in.readInt());
                    journal.writeInt(in.readInt());
                    break;
                }

                default:
                    throw new IllegalStateException("Invalid table index: " + tableIndex);

            }
        }
    }

    public int getRowCount() {
        return frames.rowCount();
    }

    // Counts frames up the parent chain until the parent is negative, so the starting frame counts
    // as 1.
    public int getFrameDepth(int row) {
        int result = 0;
        for (int r = row; r >= 0; r = getFrameParent(r)) {
            result++;
        }
        return result;
    }

    // Cached while positive. Reading a property row resets it to 0, so the next call recomputes
    // it.
    public long getUptimeNs() {
        if (uptimeNs <= 0) {
            uptimeNs = PackedIds.pack(getIntProperty("yjp.uptime.ns.low"), getIntProperty("yjp.uptime.ns.high"));
        }
        return uptimeNs;
    }

    // The property value is a string id; 0 gives null.
    public String getStringProperty(String name) {
        int id = getIntProperty(name);
        return id != 0 ? getStringById(id) : null;
    }

    public String getStringPropertyOr(String primaryProperty, String secondaryProperty) {
        String value = getStringProperty(primaryProperty);
        return Strings.isEmpty(value) ? getStringProperty(secondaryProperty) : value;
    }

    public int getRowInfoValue(int row) {
        PropertyRecord record = properties.getRequired(row);
        return record.valueId;
    }

    // Returns 0 both for a missing property and for one stored as 0. Use getIntPropertyOrNull to
    // tell them apart.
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

    // A linear scan over properties. The key string is looked up without adding it. Returns -1
    // when the key string was never registered or no property has it.
    public int findPropertyId(String name) {
        int id = getOrAddStringId(name, false);
        if (id == 0) return -1;

        for (IndexedEntry<PropertyRecord> entry : properties) {
            PropertyRecord record = entry.getValue();
            if (record.keyId == id) {
                return entry.getIndex();
            }
        }

        return -1;
    }

    public int getTableCount() {
        return nextTableIndex;
    }

    public EventTable getTableOrNull(int tableIndex) {
        checkTableIndex(tableIndex);
        return tables[tableIndex - 32]; // nullable
    }

    public EventTable getTable(int tableIndex) {
        checkTableIndex(tableIndex);
        EventTable table = tables[tableIndex - 32];
        return table;
    }

    // Returns null for rows Table.shouldIgnoreRow rejects and for rows without an event record.
    public EventTable getTableForRow(int row) {
        if (Table.shouldIgnoreRow(row)) {
            return null;
        }

        EventRecord record = getRowInfo(row);
        if (record == null) {
            return null;
        }

        EventTable table = getTableOrNull(record.tableIndex);
        return table;
    }

    public EventTable getTableForRowRequired(int row) {
        if (Table.shouldIgnoreRow(row)) {
            Asserts.fail();
        }

        EventTable table = getTable(getRowInfoRequired(row).tableIndex);
        return table;
    }

    public EventRecord getRowInfoRequired(int row) {
        EventRecord info = events.getRequired(row);
        return info;
    }

    public EventRecord getRowInfo(int row) {
        return events.get(row); // nullable
    }

    public int getRowTableIndex(int row) {
        EventRecord rowInfo = getRowInfo(row);
        if (rowInfo == null) {
            return 0;
        }

        return rowInfo.recordId;
    }

    public long getThreadCpuTime(int index) {
        return threadFrameIndex.get(index);
    }

    public int getThreadCpuKind(int index) {
        return ThreadFrameIndex.highPart(threadFrameIndex.get(index));
    }

    public int getThreadCpuKindOrdinal(int index) {
        return ThreadFrameIndex.lowPart(threadFrameIndex.get(index));
    }

    //------------------------------------------------------------------------------------------------------------------
    // Tables
    //------------------------------------------------------------------------------------------------------------------

    private void setTable(int k, EventTable value) {
        checkTableIndex(k);
        tables[k - 32] = value;
    }

    // The description is newline-separated: table name, a column count above 0, then a name and an
    // int per column. Any parse error is logged with the full description and reported as a format
    // error. Adding an index that already has a table throws, and nextTableIndex never shrinks.
    public EventTable addTable(int k, String description) {
        checkTableIndex(k);

        if (getTableOrNull(k) != null) {
            throw new IllegalArgumentException("table " + k + " already exists");
        }

        EventTable table;
        String name;
        try {
            DescriptionReader data = new DescriptionReader(description.split("\n"));

            name = data.nextString();
            int probeCount = data.nextInt();
            if (probeCount <= 0) {
                throw new InvalidValueException(probeCount);
            }

            table = new EventTable(this, k, name);
            for (int i = 0; i < probeCount; i++) {
                table.addColumn(data.nextString(), data.nextInt());
            }
        }
        catch (Exception e) {
            Log.warn("invalid table description:\n" + description + "\noriginal exception", e);
            throw new SnapshotFormatException(streamSource, "invalid table description - see the log for detail");
        }

        table.finish();

        // Every event table must end up with its mandatory column.
        if (table.requiredColumn == null) {
            throw new SnapshotFormatException(streamSource, "event table " + name + " is missing mandatory column");
        }

        setTable(k, table);
        nextTableIndex = Math.max(nextTableIndex, k + 1);
        return table;
    }

    // Asks the controller for every index from the current table count up to 127. Indices without
    // a description stay empty.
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
            throw new InvalidValueException(value);
        }
    }

    private static void checkTableIndex(int tableIndex) {
        if (!isValidTableIndex(tableIndex)) {
            throw new InvalidValueException(tableIndex);
        }
    }

    public static boolean isValidTableIndex(int tableIndex) {
        return tableIndex >= 32 && tableIndex < 128;
    }

    // Ids outside the string table print as <null> and are not looked up.
    public void appendProperties(StringBuilder sb) {
        int size = getTableSize(T_STRING);
        for (Iterator<IndexedEntry<PropertyRecord>> iterator = properties.iterator(); iterator.hasNext(); ) {
            IndexedEntry<PropertyRecord> entry = iterator.next();
            int n = entry.getIndex();
            PropertyRecord value = entry.getValue();
            int keyId = value.keyId;
            int valueId = value.valueId;
            String key = keyId >= 0 && keyId < size ? getStringById(keyId) : null;
            String v = valueId >= 0 && valueId < size ? getStringById(valueId) : null;
            sb.append('[').append(n).append("] (").append(keyId).append(") ").append(Strings.notNull(key, "<null>"));
            sb.append(" = (").append(valueId).append(") ").append(Strings.notNull(v, "<null>"));
            sb.append('\n');
        }
    }

    // Once more than limit strings have been printed, a single "...skip..." line replaces the
    // rest, except the last slot. With limit 50 that is 51 lines, the marker, then the last string
    // if it is non-null. Null slots are not counted.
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

    // Includes only pairs whose key and value ids resolve to strings. Internal keys, those with
    // the prefixes telec., tele., yjp., mem.pool. and collector.name., are left out.
    public String[] getPropertyPairs() {
        ArrayList<String> result = new ArrayList<>();

        int size = getTableSize(T_STRING);
        for (Iterator<IndexedEntry<PropertyRecord>> iterator = properties.iterator(); iterator.hasNext(); ) {
            IndexedEntry<PropertyRecord> entry = iterator.next();
            PropertyRecord value = entry.getValue();
            int keyId = value.keyId;
            int valueId = value.valueId;
            String key = keyId >= 0 && keyId < size ? getStringById(keyId) : null;
            String v = valueId >= 0 && valueId < size ? getStringById(valueId) : null;

            if (key != null && v != null && !(key.startsWith("telec.") || key.startsWith("tele.") || key.startsWith("yjp.") ||
                                              key.startsWith("mem.pool.") || key.startsWith("collector.name."))) {
                result.add(key + "=" + v);
            }
        }

        return CollectionUtil.toStringArray(result);
    }

    // Lists slots 32 up to nextTableIndex - 1, in index order.
    public EventTable[] getTables() {
        List<EventTable> tables = new ArrayList<>();

        int last = getTableCount();
        for (int i = 32; i < last; i++) {
            tables.add(getTable(i));
        }

        return tables.toArray(EventTable.EMPTY_ARRAY);
    }

    public EventTable getTableByName(String name) {
        for (EventTable table : getTables()) {
            if (name.equals(table.getName())) {
                return table;
            }
        }
        return null;
    }

    // Looked up by name and cached once found. A null result is looked up again on the next call.
    public final EventTable getMessageTable() {
        if (messageTable == null) {
            String name = "Message";

            messageTable = getTableByName(name);
        }

        return messageTable;
    }

    public MemoryPool[] getMemoryPools() {
        loadMemoryPoolsIfNeeded();
        return poolsAll;
    }

    public MemoryPool[] getNonHeapPools() {
        loadMemoryPoolsIfNeeded();
        return poolsNonHeap;
    }

    // Both arrays are rebuilt together. A missing or unparseable pool count gives no pools, and a
    // pool that fails to load is logged and skipped. Only the heap pools are sorted.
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

        List<MemoryPool> heapPools = new ArrayList<>();
        List<MemoryPool> nonHeapLists = new ArrayList<>();

        for (int i = 0; i < poolCount; i++) {
            MemoryPool pool;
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

        poolsAll = heapPools.toArray(new MemoryPool[0]);
        Arrays.sort(poolsAll, new MemoryPoolComparator(this));
        poolsNonHeap = nonHeapLists.toArray(new MemoryPool[0]);
    }

    public RowIterator getRowsOf(EventTable table) {
        RowIterator result = getRowsOf(table, null);
        return result;
    }

    public RowIterator getRowsOf(EventTable table, EventFilter dt) {
        RowIterator result = new RowIterator(dt != null ? dt.getRows(table) : table.rows);
        return result;
    }

    public TableCursor cursorFor(EventTable table) {
        TableCursor result = new TableCursor(table);
        return result;
    }

    public StampIterator<SnapshotRecord> getCallSamples(int id) {
        return new StampIterator<>(snapshots, id);
    }

    public TelemetryIterator getTelemetryIterator() {
        return new TelemetryIterator(telemetry, 0);
    }

    // Returns a copy, so listeners may add or remove themselves while being notified.
    private RecordListener<TelemetryRecord>[] getListeners() {
        RecordListener[] result = listeners.toArray(new RecordListener[0]);
        return result;
    }

    private void notifyListenersAdded() {
        for (RecordListener listener : getListeners()) {
            listener.onAdded(this);
        }
    }

    @Override
    public void addListener(RecordListener listener) {
        // Adding the same listener twice, or removing one that is absent, fails an assertion.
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

    // -1 when empty, otherwise the first held row. getDepth gives the last held row, since the end
    // index is exclusive.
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

    public TelemetryRecord getSampleBlock(int id) {
        TelemetryRecord block = telemetry.getRequired(id);

        return block;
    }

    @Override
    public final long getStartTime(int id) {
        // Built-in value 11 scaled by 100. The long multiplier keeps a large int value from
        // overflowing.
        return getTelemetryValue(id, START_TIME_FIELD) * 100L;
    }

    public final TelemetryIterator getRowIterator(int id) {
        TelemetryIterator iterator = new TelemetryIterator(telemetry, id);

        return iterator;
    }

    @Override
    public final long getTotalTime() {
        String start = getStringProperty("yjp.vm.starttime");
        return Strings.parseLong(start, 0L);
    }

    @Override
    public final long getTotalCount() {
        long uptimeNs = getUptimeNs();
        return uptimeNs / 1000000L;
    }

    private void notifyListenersRemoved() {
        for (RecordListener listener : getListeners()) {
            listener.onRemoved(this);
        }
    }

    @Override
    public final TimeScale getTimeline() {
        TimeScale scale = timeScale;
        return scale;
    }

    @Override
    public final void setTimeline(TimeScale scale) {
        // Setting an equal scale notifies nobody.
        if (scale.equals(timeScale)) {
            return;
        }

        timeScale = scale;
        notifyListenersRemoved();
    }

    private void notifyListenersChanged() {
        for (RecordListener listener : getListeners()) {
            listener.onChanged(this);
        }
    }

    @Override
    public ClockMode getSamples() {
        ClockMode mode = clockMode;

        return mode;
    }

    @Override
    public void setSamples(ClockMode mode) {
        if (clockMode == mode) {
            return;
        }

        clockMode = mode;
        notifyListenersChanged();
    }

    public a.a.ac getCallerMap() {
        a.a.ac result = new a.a.ac();
        for (ProfileThread thread : getExtThreads()) {
            result.a(thread.state, thread.id);
        }
        return result;
    }

    public GcCountSource[] getGcTables() {
        if (generationRefs == null) {
            generationRefs = new GcCountSource[]{
                    new GcCountSource(this, "tele.gen_2_gc_count", "Generation 2"),
                    new GcCountSource(this, "tele.gen_1_gc_count", "Generation 1"),
                    new GcCountSource(this, "tele.gen_0_gc_count", "Generation 0")
            };
        }
        return generationRefs;
    }

    public GcCountSource getAllGenerations() {
        if (allGenerations == null) {
            allGenerations = new GcCountSource(this, 7, "All Generations", null);
        }

        return allGenerations;
    }

    public static File getIndexFile(File snapshotFile) {
        File indexFile = new File(snapshotFile.getAbsolutePath() + ".index");
        return indexFile;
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

    public boolean isOffline() {
        return getSnapshotFile() == null && getController() == null;
    }

    public static String getFilePath(File file) {
        String path = FileUtil.getPath(file);
        return path;
    }

    public final Target2 getPlatformInfo() {
        return platformInfo;
    }

    public final RowMarker getAllocationMap() {
        return markerPool.get();
    }

    public final RowMarker getMarker(RowMarker prototype) {
        RowMarker result = markerPool.copy(prototype);

        return result;
    }

    public final void releaseMarker(RowMarker marker) {
        markerPool.release(marker);
    }

    // Synchronized so that the flag written on one thread is seen by the others.
    public final synchronized void markFinished() {
        finished = true;
    }

    public final synchronized boolean isFinished() {
        return finished;
    }

    public MethodTimeCalculator getConfig() {
        return config;
    }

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

    // loaderInfo is only set together with snapshotHeader, so the header is non-null here.
    public boolean isVanillaHprof() {
        return loaderInfo != null && snapshotHeader.format == HeapFormat.HPROF_VANILLA;
    }

    public boolean hasSnapshotHeaderData() {
        return snapshotHeader != null && snapshotHeader.hasData();
    }

    public HeapFormat getSnapshotType() {
        if (snapshotHeader == null) {
            Asserts.fail();
        }

        return snapshotHeader.format;
    }

    // Without a header, as for a live or offline database, every kind of data is assumed present.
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

    public int getSnapshotFormatVersion() {
        if (snapshotHeader == null) {
            Asserts.fail();
        }

        return snapshotHeader.getFormatVersion();
    }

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

    // Walks frame ids from lastCodePoint up the parent chain while CallFrame.isValid holds. Each
    // frame maps to the expanded count of the frame below it, and the starting frame maps to 0.
    // For C under B under A: C gets 0, B gets the count of C, and A gets the count of B.
    public a.a.ac getAncestorDepths(int lastCodePoint) {
        a.a.ac depths = new a.a.ac();

        int cursor = 0;
        for (int codePoint = lastCodePoint; CallFrame.isValid(codePoint); codePoint = getFrameParent(codePoint)) {
            depths.a(codePoint, cursor);
            cursor = getExpandedCount(codePoint);
        }

        return depths;
    }

    @Override
    public Object getRecordAt(int id) {
        TelemetryRecord block = getSampleBlock(id);
        return block;
    }
}
