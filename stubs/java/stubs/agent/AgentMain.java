/*
 * Stand-in for the profiler agent (the real one is a native JVMTI library that is not in the tree).
 * Loaded with -javaagent:stand-in-agent.jar=OPTIONS at start, or attached (agentmain), it serves the
 * protocol of com.alvero.api.ControllerImpl on a local port with real data of its JVM: status bits,
 * thread dumps, GC, memory from the management beans, snapshots (captureSnapshot), snapshot
 * listing and transfer, triggers and probe modes as text
 * and maps, and the probes' event tables, whose rows the probe API hands to Core through the
 * profiled application's CallbackProxy. It writes a marker file (pid, port) that com.alvero.util.AttachMarker reads, and sets
 * com.alvero.runtime.Core.ourPort. It does not instrument code: the profiling modes switch their
 * status bits, and CPU profiling samples the stacks of the running threads (every 20 ms, the thread
 * CPU time since the previous sample); monitor profiling and exception telemetry take the flight
 * recorder's contended monitor enters and created exceptions. The table update stream it sends
 * holds the JVM's properties, the telemetry (memory, threads with their states and stacks, classes,
 * GC and CPU time, sampled once a second), the methods and frames of the stacks seen, the CPU
 * samples, the monitor and exception rows, the class instance counts and the event rows.
 * Options (comma separated): port=N (default: first free from 10001), listen=all|localhost,
 * dir=SNAPSHOT_DIR, sessionname=NAME, triggers=FILE (run by TriggerRunner), ide_project_name=NAME (the IDE
 * plugin's project, sent as the property yjp.ide_project_name for open-in-IDE).
 */
package stubs.agent;

import com.alvero.runtime.Core;
import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.instrument.Instrumentation;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.ThreadInfo;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.management.JMException;
import javax.management.ObjectName;

import jdk.jfr.consumer.RecordedClass;
import jdk.jfr.consumer.RecordedEvent;
import jdk.jfr.consumer.RecordedFrame;
import jdk.jfr.consumer.RecordedThread;
import jdk.jfr.consumer.RecordingStream;

public final class AgentMain {
  static final int MAGIC = 0x414C5652;
  static final int PROTOCOL_VERSION = 1;
  static final String VERSION = "2019.1-b117-standin";

  // status bits, as api.ProfilingModesExt defines them
  static final long ALLOCATION_RECORDING = 1 << 1;
  static final long ALLOCATION_SAMPLED = 1 << 13;
  static final long CPU_PROFILING = 1 << 2;
  static final long CPU_TRACING = 1 << 3;
  static final long CPU_CALL_COUNTING = 1 << 12;
  static final long CPU_BITS = CPU_PROFILING | CPU_TRACING | CPU_CALL_COUNTING;
  static final long ALLOCATION_BITS = ALLOCATION_RECORDING | ALLOCATION_SAMPLED | (1 << 14);
  static final long MONITORS = 1 << 7;
  static final long STACK_TELEMETRY = 1 << 9;
  static final long EXCEPTION_TELEMETRY = 1 << 10;
  static final long DEADLOCK_DETECTED = 1 << 11;

  static volatile AgentMain ourAgent;

  final Map<String, String> options;
  final boolean attached;
  final long sessionId = System.currentTimeMillis();
  final String sessionName;
  final int pid = (int)ProcessHandle.current().pid();
  final File snapshotDir;
  final ServerSocket server;
  final File marker;

  volatile long status = STACK_TELEMETRY | EXCEPTION_TELEMETRY;
  volatile String triggers = "";
  final Map<String, String> probeModes = Core.ourProbeModes;
  volatile long allocStartBytes;

  // the live tables that the samplers fill, guarded by strings
  final List<String> strings = new ArrayList<>(Collections.singletonList(null));
  final Map<String, Integer> stringIds = new HashMap<>();
  final Map<String, Integer> methodIds = new HashMap<>();
  /** Rows of the methods: name, signature, class, package, return type and source file. */
  final List<int[]> methods = new ArrayList<>(Collections.singletonList(null));
  /** Rows of the frame tree: parent, method, first child, next sibling; frame 0 is the root. */
  final List<int[]> frames = new ArrayList<>(Collections.singletonList(new int[]{-1, 0, -1, -1}));
  final Map<Long, Integer> childFrames = new HashMap<>();
  /** Thread id to its name's string id, start and end in ns since the JVM's start (0: unknown, not ended) and allocated bytes, in the order first seen. */
  final Map<Integer, long[]> threadRows = new LinkedHashMap<>();
  /** CPU samples: thread, frame and the CPU time of the samples that had the frame on the stack. */
  final List<long[]> cpuRows = new ArrayList<>();
  final Map<Long, Integer> cpuRowIds = new HashMap<>();
  Thread cpuSampler;
  /**
   * Contended monitor enters while monitor profiling is on: the waiting thread, its frame, the
   * thread that held the monitor before (0: unknown), the monitor's class, the time waited in ns
   * and the count. A cleared row is null.
   */
  final List<long[]> monitorRows = new ArrayList<>();
  final Map<String, Integer> monitorIds = new HashMap<>();
  /**
   * Exceptions created while exception telemetry is on: thread, frame, catch frame (0: the JVM does
   * not tell), class and count. A cleared row is null.
   */
  final List<long[]> exceptionRows = new ArrayList<>();
  final Map<String, Integer> exceptionIds = new HashMap<>();
  /** The objects in the heap by class, from the class histogram: class, count and size in bytes. */
  final List<long[]> instanceRows = new ArrayList<>();
  final Map<String, Integer> instanceIds = new HashMap<>();
  /** Uptimes when CPU profiling last started and stopped (0: never). */
  volatile long cpuStartNs;
  volatile long cpuEndNs;
  /** Monitor profiling time before the current run, and the uptime at its start. */
  volatile long monitorNs;
  volatile long monitorStartNs;
  /** The bytes each thread allocated, as last seen: they stay counted when the thread ends. */
  final Map<Long, Long> allocatedByThread = new HashMap<>();

  public static void premain(String args, Instrumentation inst) throws IOException {
    start(args, false);
  }

  public static void agentmain(String args, Instrumentation inst) throws IOException {
    start(args, true);
  }

  static synchronized void start(String args, boolean attached) throws IOException {
    if (ourAgent != null) return;
    ourAgent = new AgentMain(parseOptions(args), attached);
    System.err.println("[Profiler agent stand-in] listening on port " + ourAgent.server.getLocalPort() + ", session \"" + ourAgent.sessionName + "\"");
  }

  static Map<String, String> parseOptions(String args) {
    Map<String, String> result = new LinkedHashMap<>();
    if (args == null) return result;
    for (String option : args.split(",")) {
      if (option.isEmpty()) continue;
      int eq = option.indexOf('=');
      result.put(eq < 0 ? option : option.substring(0, eq), eq < 0 ? "" : option.substring(eq + 1));
    }
    return result;
  }

  AgentMain(Map<String, String> options, boolean attached) throws IOException {
    this.options = options;
    this.attached = attached;
    String home = System.getenv("ALVERO_HOME");
    if (home == null || home.isEmpty()) home = System.getProperty("user.home");
    snapshotDir = new File(options.getOrDefault("dir", new File(home, "Snapshots").getPath()));
    sessionName = options.containsKey("sessionname") ? options.get("sessionname") : defaultSessionName();
    if (options.containsKey("triggers")) {
      triggers = new String(Files.readAllBytes(new File(options.get("triggers")).toPath()), StandardCharsets.UTF_8);
    }
    InetAddress bind = "all".equals(options.get("listen")) ? null : InetAddress.getLoopbackAddress();
    server = options.containsKey("port") ? new ServerSocket(Integer.parseInt(options.get("port")), 50, bind) : openFreePort(bind);
    Core.ourPort = server.getLocalPort();
    marker = new File(new File(home, ".yjp/agents"), Integer.toString(pid));
    marker.getParentFile().mkdirs();
    // read by com.alvero.util.AttachMarker
    Files.write(marker.toPath(), ("pid=" + pid + "\nport=" + server.getLocalPort() + "\nkind=1\nresult=" + server.getLocalPort() + "\n").getBytes(StandardCharsets.UTF_8));
    marker.deleteOnExit();
    if (!triggers.isEmpty()) {
      try {
        applyTriggers();
      }
      catch (IOException e) {
        System.err.println("[Profiler agent stand-in] " + e.getMessage());
      }
    }
    recordJvmEvents();
    Thread sampler = new Thread(this::sampleTelemetry, "Profiler agent stand-in telemetry");
    sampler.setDaemon(true);
    sampler.start();
    Thread acceptor = new Thread(this::acceptLoop, "Profiler agent stand-in");
    acceptor.setDaemon(true);
    acceptor.start();
  }

  static ServerSocket openFreePort(InetAddress bind) throws IOException {
    for (int port = 10001; port < 10100; port++) {
      try {
        return new ServerSocket(port, 50, bind);
      }
      catch (IOException busy) {
        // try the next one
      }
    }
    return new ServerSocket(0, 50, bind);
  }

  static String defaultSessionName() {
    String command = System.getProperty("sun.java.command", "");
    String main = command.split(" ")[0];
    if (main.endsWith(".jar")) {
      main = new File(main).getName();
      return main.substring(0, main.length() - 4);
    }
    return main.substring(main.lastIndexOf('.') + 1);
  }

  void acceptLoop() {
    while (!server.isClosed()) {
      try {
        Socket socket = server.accept();
        Thread worker = new Thread(() -> serve(socket), "Profiler agent stand-in connection");
        worker.setDaemon(true);
        worker.start();
      }
      catch (IOException e) {
        return;
      }
    }
  }

  void serve(Socket socket) {
    try (Socket s = socket) {
      DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
      DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
      if (in.readInt() != MAGIC) return;
      int version = in.readInt();
      long expectedSession = in.readLong();
      String command = readString(in);
      if (version != PROTOCOL_VERSION) {
        out.writeInt(3);
        writeString(out, sessionName);
        writeString(out, VERSION);
      }
      else if (expectedSession != 0 && expectedSession != sessionId) {
        out.writeInt(2);
        writeString(out, "Another process (\"" + sessionName + "\", PID " + pid + ") responded at port " + server.getLocalPort());
      }
      else {
        java.io.ByteArrayOutputStream reply = new java.io.ByteArrayOutputStream();
        try {
          handle(command, in, new DataOutputStream(reply), out);
          out.writeInt(0);
          reply.writeTo(out);
        }
        catch (Streamed done) {
          return;
        }
        catch (Throwable e) {
          out.writeInt(1);
          writeString(out, e.getMessage() != null ? e.getMessage() : e.toString());
        }
      }
      out.flush();
    }
    catch (IOException e) {
      // the client went away
    }
  }

  void handle(String command, DataInputStream in, DataOutputStream out, DataOutputStream raw) throws Exception {
    switch (command) {
      case "hello":
        writeString(out, sessionName);
        out.writeInt(pid);
        writeString(out, hostId());
        writeString(out, InetAddress.getLocalHost().getHostName());
        writeString(out, "jvm");
        writeString(out, VERSION);
        out.writeLong(sessionId);
        out.writeBoolean(attached);
        out.writeInt(0);
        out.writeInt(Integer.parseInt(options.getOrDefault("telemetrylimit", "3600")));
        writeString(out, snapshotDir.getAbsolutePath());
        writeString(out, "{sessionname}-{datetime}");
        break;
      case "status":
        out.writeLong(currentStatus());
        break;
      case "statuses":
        out.writeLong(currentStatus());
        writeString(out, triggers);
        out.writeInt(heapDumpOnOutOfMemory() ? 1 : 0);
        out.writeInt(0);
        break;
      case "capture-snapshot": {
        long flags = in.readLong();
        String dir = readString(in);
        String name = readString(in);
        writeString(out, captureSnapshot(flags, dir, name));
        break;
      }
      case "transferable-snapshots": {
        File[] files = snapshotDir.listFiles(f -> f.isFile() && (f.getName().endsWith(".hprof") || f.getName().endsWith(".snapshot")));
        out.writeInt(files == null ? 0 : files.length);
        for (File f : files == null ? new File[0] : files) {
          writeString(out, f.getAbsolutePath());
          out.writeLong(f.length());
          out.writeLong(f.lastModified());
          writeString(out, f.getName() + ":" + f.length() + ":" + f.lastModified());
        }
        break;
      }
      case "transfer-snapshot":
        transfer(new File(readString(in)), in.readBoolean(), raw);
        break;
      case "start-cpu": {
        long mode = in.readLong();
        readString(in);
        if ((status & CPU_BITS) == 0 && (mode & CPU_BITS) != 0) cpuStartNs = uptimeNs();
        status = (status & ~CPU_BITS) | (mode & CPU_BITS);
        synchronized (strings) {
          if ((status & CPU_BITS) != 0 && (cpuSampler == null || !cpuSampler.isAlive())) {
            cpuSampler = new Thread(this::sampleCpu, "Profiler agent stand-in CPU sampling");
            cpuSampler.setDaemon(true);
            cpuSampler.start();
          }
        }
        break;
      }
      case "stop-cpu":
        if ((status & CPU_BITS) != 0) cpuEndNs = uptimeNs();
        status &= ~CPU_BITS;
        break;
      case "start-alloc": {
        String settings = readString(in);
        allocStartBytes = allocatedBytes();
        status = (status & ~ALLOCATION_BITS) | ALLOCATION_RECORDING | (settings != null && settings.contains("allocsampled") ? ALLOCATION_SAMPLED : 0);
        break;
      }
      case "stop-alloc":
        status &= ~ALLOCATION_BITS;
        break;
      case "clear-alloc":
        allocStartBytes = allocatedBytes();
        break;
      case "alloc-object-count":
        throw new IOException("The profiler agent stand-in cannot count allocated objects: the JVM gives the allocated bytes only");
      case "alloc-object-size":
        out.writeLong((status & ALLOCATION_RECORDING) != 0 ? allocatedBytes() - allocStartBytes : 0);
        break;
      case "start-monitor":
        if ((status & MONITORS) == 0) monitorStartNs = uptimeNs();
        status |= MONITORS;
        break;
      case "stop-monitor":
        if ((status & MONITORS) != 0) monitorNs += uptimeNs() - monitorStartNs;
        status &= ~MONITORS;
        break;
      case "stack-telemetry":
        status = in.readBoolean() ? status | STACK_TELEMETRY : status & ~STACK_TELEMETRY;
        break;
      case "exception-telemetry":
        status = in.readBoolean() ? status | EXCEPTION_TELEMETRY : status & ~EXCEPTION_TELEMETRY;
        break;
      case "clear-cpu":
        synchronized (strings) {
          for (long[] row : cpuRows) row[2] = 0;
        }
        break;
      case "clear-monitor":
        synchronized (strings) {
          clearRows(monitorRows, monitorIds);
          monitorNs = 0;
          monitorStartNs = uptimeNs();
        }
        break;
      case "clear-exceptions":
        synchronized (strings) {
          clearRows(exceptionRows, exceptionIds);
        }
        break;
      case "clear-charts":
      case "retransform":
        break;
      case "force-gc": {
        System.gc();
        MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        out.writeInt(2);
        out.writeLong(heap.getUsed());
        out.writeLong(heap.getCommitted());
        break;
      }
      case "advance-generation":
        readString(in);
        break;
      case "message":
        System.err.println("[" + readString(in) + "] " + readString(in) + ": " + readString(in));
        break;
      case "thread-dump":
        writeThreadDump(out);
        break;
      case "get-triggers":
        writeString(out, triggers);
        break;
      case "set-triggers": {
        triggers = readString(in);
        // the flag does not hold them back: the editor's triggers, sent with false, run too
        in.readBoolean();
        applyTriggers();
        break;
      }
      case "get-probes":
        synchronized (probeModes) {
          out.writeInt(probeModes.size());
          for (Map.Entry<String, String> e : probeModes.entrySet()) {
            writeString(out, e.getKey());
            writeString(out, e.getValue());
          }
        }
        break;
      case "set-probes":
        synchronized (probeModes) {
          for (int i = in.readInt(); i > 0; i--) probeModes.put(readString(in), readString(in));
        }
        break;
      case "create-event-table": {
        String probeClass = readString(in);
        out.writeInt(Core.createEventTable(probeClass, readString(in)));
        break;
      }
      case "event-tables":
        writeStrings(out, Core.getEventTableDescriptions());
        break;
      case "top-event-table-names":
        writeStrings(out, Core.getTopEventTableNames().toArray(new String[0]));
        break;
      case "clear-event-tables": {
        List<String> names = new ArrayList<>();
        for (int i = in.readInt(); i > 0; i--) names.add(readString(in));
        Core.clearEventTables(names);
        break;
      }
      case "update-tables":
        in.readInt();
        writeTableUpdate(out);
        break;
      case "vm-info":
        writeString(out, "{\"user\":\"" + json(System.getProperty("user.name")) + "\",\"commandLine\":\"" + json(System.getProperty("sun.java.command", "")) +
                         "\",\"cpuTimeNs\":" + ((com.sun.management.OperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean()).getProcessCpuTime() +
                         ",\"timeNs\":" + System.nanoTime() + ",\"cpuCount\":" + Runtime.getRuntime().availableProcessors() + "}");
        break;
      case "database-statistics":
        writeString(out, "stand-in agent: no database\n");
        break;
      default:
        throw new IOException("unknown command " + command);
    }
  }

  /**
   * Runs the triggers with TriggerRunner when the profiler's trigger classes are on this JVM's
   * class path; without them the triggers are only kept. A text that does not parse is kept and
   * its parse error thrown.
   */
  void applyTriggers() throws IOException {
    try {
      Class.forName("stubs.agent.TriggerRunner").getMethod("apply", String.class).invoke(null, triggers);
    }
    catch (InvocationTargetException e) {
      throw new IOException("triggers kept, not run: " + e.getCause(), e.getCause());
    }
    catch (ReflectiveOperationException | LinkageError e) {
      System.err.println("[Profiler agent stand-in] triggers kept, not run: the profiler classes are not on the class path");
    }
  }

  // tables of the live database that the stand-in fills
  static final int T_STRING = 0;
  static final int T_THREAD = 1;
  static final int T_METHOD = 2;
  static final int T_THREAD_FRAME_INDEX = 3;
  static final int T_MONITOR = 4;
  static final int T_CPU = 5;
  static final int T_INSTANCE_COUNT = 6;
  static final int T_FRAME = 7;
  static final int T_PROPERTIES = 12;
  static final int T_TELEMETRY = 13;
  static final int T_EXCEPTION = 14;
  static final int T_EVENT = 15;
  static final int T_CALL_COUNT = 17;

  /**
   * Once a second, a telemetry record of this JVM from the management beans: the 12 values of a
   * record of the live database (heap used and committed in KB, non-heap used and committed in KB,
   * loaded classes, live and daemon threads, the collections of the first and second collector,
   * GC and CPU time in ms since start, time since start in 0.1 s), each memory pool's used and
   * committed KB and, while stack telemetry is on, the state, stack and CPU time of each thread. The oldest records go beyond the telemetry limit.
   */
  void sampleTelemetry() {
    long startMs = ManagementFactory.getRuntimeMXBean().getStartTime();
    com.sun.management.OperatingSystemMXBean os = (com.sun.management.OperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean();
    int limit = Integer.parseInt(options.getOrDefault("telemetrylimit", "3600"));
    while (true) {
      MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
      MemoryUsage nonHeap = ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage();
      long gcMs = 0;
      int[] gcCounts = {-1, -1};
      List<GarbageCollectorMXBean> collectors = ManagementFactory.getGarbageCollectorMXBeans();
      for (int i = 0; i < collectors.size(); i++) {
        gcMs += Math.max(collectors.get(i).getCollectionTime(), 0);
        if (i < 2) gcCounts[i] = (int)collectors.get(i).getCollectionCount();
      }
      com.sun.management.ThreadMXBean threads = (com.sun.management.ThreadMXBean)ManagementFactory.getThreadMXBean();
      int[] values = {
        (int)(heap.getUsed() / 1024), (int)(heap.getCommitted() / 1024), (int)(nonHeap.getUsed() / 1024), (int)(nonHeap.getCommitted() / 1024),
        ManagementFactory.getClassLoadingMXBean().getLoadedClassCount(), threads.getThreadCount(), threads.getDaemonThreadCount(),
        gcCounts[0], gcCounts[1], (int)gcMs, (int)(os.getProcessCpuTime() / 1000000), (int)((System.currentTimeMillis() - startMs) / 100)};
      Record record = new Record(values);
      List<MemoryPoolMXBean> pools = ManagementFactory.getMemoryPoolMXBeans();
      record.pools = new int[pools.size() * 4];
      synchronized (strings) {
        for (int i = 0; i < pools.size(); i++) {
          MemoryUsage usage = pools.get(i).getUsage();
          record.pools[4 * i] = string("tele.mem.pool.used." + i);
          record.pools[4 * i + 1] = (int)(usage.getUsed() / 1024);
          record.pools[4 * i + 2] = string("tele.mem.pool.committed." + i);
          record.pools[4 * i + 3] = (int)(usage.getCommitted() / 1024);
        }
      }
      if ((status & STACK_TELEMETRY) != 0) {
        List<ThreadInfo> infos = liveThreads();
        record.states = new int[infos.size() * 3];
        record.cpuNs = new long[infos.size()];
        synchronized (strings) {
          HashSet<Integer> ended = new HashSet<>(threadRows.keySet());
          for (int i = 0; i < infos.size(); i++) {
            ThreadInfo info = infos.get(i);
            ended.remove((int)info.getThreadId());
            threadRow(info)[3] = Math.max(threads.getThreadAllocatedBytes(info.getThreadId()), 0);
            record.states[3 * i] = (int)info.getThreadId();
            record.states[3 * i + 1] = frame(info.getStackTrace());
            record.states[3 * i + 2] = stateFlags(info);
            record.cpuNs[i] = Math.max(threads.getThreadCpuTime(info.getThreadId()), 0);
          }
          for (int id : ended) {
            if (threadRows.get(id)[2] == 0) threadRows.get(id)[2] = uptimeNs();
          }
        }
      }
      synchronized (telemetry) {
        telemetry.add(record);
        if (telemetry.size() > limit) {
          telemetry.remove(0);
          telemetryStart++;
        }
      }
      try {
        Thread.sleep(1000);
      }
      catch (InterruptedException e) {
        return;
      }
    }
  }

  final List<Record> telemetry = new ArrayList<>();
  int telemetryStart;

  /** A telemetry record: its 12 values, (key, value) pairs of the pools' used and committed KB and, with stack telemetry, (thread, frame, state) triples and CPU times. */
  static final class Record {
    final int[] values;
    int[] pools;
    int[] states;
    long[] cpuNs;

    Record(int[] values) {
      this.values = values;
    }
  }

  /** The threads of the profiled application, with their stacks: the stand-in's own are left out. */
  static List<ThreadInfo> liveThreads() {
    List<ThreadInfo> result = new ArrayList<>();
    for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(false, false)) {
      if (!info.getThreadName().startsWith("Profiler agent stand-in")) result.add(info);
    }
    return result;
  }

  /** The state bits the thread views read: 4 running (with bit 23 in native), 0x400 blocked, 0x80 waiting, 0x40 more when sleeping. */
  static int stateFlags(ThreadInfo info) {
    switch (info.getThreadState()) {
      case NEW:
        return 0;
      case RUNNABLE:
        return info.isInNative() ? 4 | 1 << 23 : 4;
      case BLOCKED:
        return 0x400;
      case TERMINATED:
        return 2;
      default:
        StackTraceElement[] stack = info.getStackTrace();
        boolean sleeping = stack.length > 0 && "java.lang.Thread".equals(stack[0].getClassName()) && stack[0].getMethodName().startsWith("sleep");
        return sleeping ? 0xC0 : 0x80;
    }
  }

  /** Every 20 ms while CPU profiling is on, the CPU time each running thread spent since the previous sample goes to the frames of its stack. */
  void sampleCpu() {
    java.lang.management.ThreadMXBean bean = ManagementFactory.getThreadMXBean();
    Map<Long, Long> lastCpuNs = new HashMap<>();
    while ((status & CPU_BITS) != 0) {
      for (ThreadInfo info : liveThreads()) {
        if (info.getThreadState() != Thread.State.RUNNABLE) continue;
        long cpuNs = bean.getThreadCpuTime(info.getThreadId());
        Long last = lastCpuNs.put(info.getThreadId(), cpuNs);
        if (last == null || cpuNs <= last) continue;
        synchronized (strings) {
          threadRow(info);
          for (int frame = frame(info.getStackTrace()); frame > 0; frame = frames.get(frame)[0]) {
            long key = info.getThreadId() << 32 | frame;
            Integer row = cpuRowIds.get(key);
            if (row == null) {
              cpuRows.add(new long[]{info.getThreadId(), frame, 0});
              row = cpuRows.size();
              cpuRowIds.put(key, row);
            }
            cpuRows.get(row - 1)[2] += cpuNs - last;
          }
        }
      }
      try {
        Thread.sleep(20);
      }
      catch (InterruptedException e) {
        return;
      }
    }
  }

  /**
   * The flight recorder's contended monitor enters (each one, with the time waited) and created
   * exceptions, with their stacks, go to the monitor and exception rows. An Error is a Throwable
   * too: jdk.JavaErrorThrow would count it twice.
   */
  void recordJvmEvents() {
    try {
      RecordingStream events = new RecordingStream();
      events.enable("jdk.JavaMonitorEnter").withThreshold(java.time.Duration.ZERO).withStackTrace();
      events.enable("jdk.JavaExceptionThrow").withStackTrace();
      events.onEvent("jdk.JavaMonitorEnter", event -> {
        if ((status & MONITORS) != 0) {
          addEvent(monitorRows, monitorIds, event, null, event.getThread("previousOwner"), event.getClass("monitorClass"), event.getDuration().toNanos(), 1);
        }
      });
      // the stack of an exception starts in its constructors
      events.onEvent("jdk.JavaExceptionThrow", event -> {
        if ((status & EXCEPTION_TELEMETRY) != 0) addEvent(exceptionRows, exceptionIds, event, "<init>", null, event.getClass("thrownClass"), 1);
      });
      // on a daemon thread of its own: startAsync's thread would keep the profiled JVM from ending
      Thread reader = new Thread(events::start, "Profiler agent stand-in flight recorder");
      reader.setDaemon(true);
      reader.start();
    }
    catch (RuntimeException | LinkageError e) {
      System.err.println("[Profiler agent stand-in] no monitor and exception data: " + e);
    }
  }

  /**
   * Adds an event of an application thread to its row, made of the thread, the frame of its stack
   * without the first frames of the method named skip, the other thread (0: none or unknown) and
   * the class, followed by the values, which add up. Events of the stand-in's own threads are left
   * out, and so are those where it is the other thread.
   */
  void addEvent(List<long[]> rows, Map<String, Integer> ids, RecordedEvent event, String skip, RecordedThread other, RecordedClass type, long... values) {
    RecordedThread thread = event.getThread();
    if (thread == null || event.getStackTrace() == null || thread.getJavaName().startsWith("Profiler agent stand-in") ||
        other != null && other.getJavaName().startsWith("Profiler agent stand-in")) {
      return;
    }
    List<RecordedFrame> frames = event.getStackTrace().getFrames();
    int first = 0;
    while (first < frames.size() - 1 && frames.get(first).getMethod().getName().equals(skip)) first++;
    StackTraceElement[] stack = new StackTraceElement[frames.size() - first];
    for (int i = 0; i < stack.length; i++) {
      RecordedFrame frame = frames.get(first + i);
      stack[i] = new StackTraceElement(frame.getMethod().getType().getName(), frame.getMethod().getName(), null, frame.getLineNumber());
    }
    synchronized (strings) {
      threadRow(thread.getJavaThreadId(), thread.getJavaName());
      if (other != null) threadRow(other.getJavaThreadId(), other.getJavaName());
      long[] row = new long[4 + values.length];
      row[0] = (int)thread.getJavaThreadId();
      row[1] = frame(stack);
      row[2] = other == null ? 0 : (int)other.getJavaThreadId();
      row[3] = string(javaName(type.getName()));
      System.arraycopy(values, 0, row, 4, values.length);
      String key = row[0] + " " + row[1] + " " + row[2] + " " + row[3];
      Integer id = ids.get(key);
      if (id == null) {
        ids.put(key, rows.size());
        rows.add(row);
      }
      else {
        for (int i = 4; i < row.length; i++) rows.get(id)[i] += row[i];
      }
    }
  }

  static void clearRows(List<long[]> rows, Map<String, Integer> ids) {
    Collections.fill(rows, null);
    ids.clear();
  }

  /** A class name as the JVM writes it ("[B", "[Ljava.lang.String;") in its Java form ("byte[]", "java.lang.String[]"). */
  static String javaName(String name) {
    int dimensions = 0;
    while (name.charAt(dimensions) == '[') dimensions++;
    if (dimensions == 0) return name;
    String element = name.charAt(dimensions) == 'L' ? name.substring(dimensions + 1, name.length() - 1)
                   : new String[]{"byte", "char", "double", "float", "int", "long", "short", "boolean"}["BCDFIJSZ".indexOf(name.charAt(dimensions))];
    return element + "[]".repeat(dimensions);
  }

  /**
   * Counts the objects of each class in the heap from the class histogram of all objects
   * (collecting the garbage first, on each table update, would change what the telemetry shows);
   * a class that is gone keeps its row, with no objects.
   */
  void countInstances(String histogram) {
    for (long[] row : instanceRows) row[1] = row[2] = 0;
    for (String line : histogram.split("\n")) {
      String[] fields = line.trim().split("\\s+");
      if (fields.length < 4 || !fields[0].endsWith(":")) continue;
      int id = instanceIds.computeIfAbsent(javaName(fields[3]), name -> {
        instanceRows.add(new long[]{string(name), 0, 0});
        return instanceRows.size() - 1;
      });
      instanceRows.get(id)[1] = Long.parseLong(fields[1]);
      instanceRows.get(id)[2] = Long.parseLong(fields[2]);
    }
  }

  /** The class histogram of the DiagnosticCommand bean ("GC.class_histogram -all"), empty where the JVM has none. */
  static String classHistogram() {
    try {
      return (String)ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName("com.sun.management:type=DiagnosticCommand"), "gcClassHistogram",
                                                                       new Object[]{new String[]{"-all"}}, new String[]{String[].class.getName()});
    }
    catch (JMException e) {
      return "";
    }
  }

  int string(String s) {
    if (s == null) return 0;
    Integer id = stringIds.get(s);
    if (id == null) {
      id = strings.size();
      strings.add(s);
      stringIds.put(s, id);
    }
    return id;
  }

  /** The thread's row; a thread first seen after the first telemetry record started then. */
  long[] threadRow(ThreadInfo info) {
    return threadRow(info.getThreadId(), info.getThreadName());
  }

  long[] threadRow(long threadId, String name) {
    return threadRows.computeIfAbsent((int)threadId, id -> new long[]{string(name), telemetryStart + telemetry.size() > 0 ? uptimeNs() : 0, 0, 0});
  }

  static long uptimeNs() {
    return ManagementFactory.getRuntimeMXBean().getUptime() * 1000000L;
  }

  int method(StackTraceElement element) {
    String className = element.getClassName();
    return methodIds.computeIfAbsent(className + '.' + element.getMethodName(), key -> {
      int dot = className.lastIndexOf('.');
      methods.add(new int[]{string(element.getMethodName()), string("()"), string(className), string(dot < 0 ? "" : className.substring(0, dot)),
                            string(""), string(element.getFileName())});
      return methods.size() - 1;
    });
  }

  /** The frame of a stack in the frame tree, added with its callers where new. */
  int frame(StackTraceElement[] stack) {
    int frame = 0;
    for (int i = stack.length - 1; i >= 0; i--) {
      int method = method(stack[i]);
      int parent = frame;
      frame = childFrames.computeIfAbsent((long)parent << 32 | method, key -> {
        int[] parentRow = frames.get(parent);
        frames.add(new int[]{parent, method, -1, parentRow[2]});
        parentRow[2] = frames.size() - 1;
        return parentRow[2];
      });
    }
    return frame;
  }

  /**
   * The table row stream of the live database, in full on each update (little-endian ints and
   * longs, table by table, ended by -1; a row is its index, a positive stamp and its fields): the
   * properties (system properties, command line, VM arguments, start time, uptime, agent version,
   * processor count, memory pools, collector names, the times of CPU and monitor profiling) with
   * their strings, the threads, methods and frames seen, the CPU samples, the monitor and exception
   * rows, the instance counts of the class histogram, the running totals that the summary and the deadlock check read as call counts (1 non-heap limit, 2
   * classes unloaded, 3 peak threads, 4 threads started, 5 deadlocked threads, 6 heap limit; limits
   * in KB) and the telemetry records.
   */
  void writeTableUpdate(DataOutputStream out) throws IOException {
    java.lang.management.RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
    java.lang.management.ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
    long[] deadlocked = threadBean.findDeadlockedThreads();
    long[] totals = {0, limitKb(ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage()),
      ManagementFactory.getClassLoadingMXBean().getUnloadedClassCount(), threadBean.getPeakThreadCount(),
      threadBean.getTotalStartedThreadCount(), deadlocked == null ? 0 : deadlocked.length,
      limitKb(ManagementFactory.getMemoryMXBean().getHeapMemoryUsage())};
    long uptimeNs = uptimeNs();
    String histogram = classHistogram();
    int stamp;
    synchronized (telemetry) {
      stamp = telemetryStart + telemetry.size() + 1;
    }
    synchronized (strings) {
      // first, as they add to the strings, threads and frames
      java.io.ByteArrayOutputStream events = new java.io.ByteArrayOutputStream();
      writeEventRows(new DataOutputStream(events), stamp);
      List<int[]> properties = new ArrayList<>();
      for (String key : System.getProperties().stringPropertyNames()) {
        properties.add(new int[]{string(key), string(System.getProperty(key))});
      }
      properties.add(new int[]{string("yjp.command.line"), string(System.getProperty("sun.java.command", ""))});
      properties.add(new int[]{string("yjp.input.arguments"), string(String.join(" ", runtime.getInputArguments()))});
      properties.add(new int[]{string("yjp.vm.starttime"), string(Long.toString(runtime.getStartTime()))});
      properties.add(new int[]{string("yjp.agent.version"), string(VERSION)});
      if (options.containsKey("ide_project_name")) properties.add(new int[]{string("yjp.ide_project_name"), string(options.get("ide_project_name"))});
      addNs(properties, "yjp.uptime.ns", uptimeNs);
      if (cpuStartNs > 0) {
        addNs(properties, "yjp.cpu.profiling.start.ns", cpuStartNs);
        addNs(properties, "yjp.cpu.profiling.end.ns", (status & CPU_BITS) != 0 ? uptimeNs : cpuEndNs);
      }
      addNs(properties, "yjp.monitor.profiling.duration.ns", monitorNs + ((status & MONITORS) != 0 ? uptimeNs - monitorStartNs : 0));
      properties.add(new int[]{string("tele.processor_count"), Runtime.getRuntime().availableProcessors()});
      // the memory pools (sizes in KB) and the names of the collectors of telemetry columns 7 and 8
      List<MemoryPoolMXBean> pools = ManagementFactory.getMemoryPoolMXBeans();
      properties.add(new int[]{string("mem.pool.count"), string(Integer.toString(pools.size()))});
      for (int i = 0; i < pools.size(); i++) {
        MemoryUsage usage = pools.get(i).getUsage();
        properties.add(new int[]{string("mem.pool.name." + i), string(pools.get(i).getName())});
        properties.add(new int[]{string("mem.pool.type." + i), string(pools.get(i).getType().name())});
        properties.add(new int[]{string("telec.mem.pool.init." + i), string(Long.toString(usage.getInit() < 0 ? -1 : usage.getInit() / 1024))});
        properties.add(new int[]{string("telec.mem.pool.max." + i), string(Long.toString(limitKb(usage)))});
      }
      List<GarbageCollectorMXBean> collectors = ManagementFactory.getGarbageCollectorMXBeans();
      for (int i = 0; i < Math.min(collectors.size(), 2); i++) {
        properties.add(new int[]{string("collector.name." + (i + 1)), string(collectors.get(i).getName())});
      }
      countInstances(histogram);

      writeInts(out, T_STRING, strings.size() - 1);
      for (int id = 1; id < strings.size(); id++) {
        writeInts(out, id, stamp);
        byte[] bytes = strings.get(id).getBytes(StandardCharsets.UTF_8);
        writeInt(out, bytes.length);
        out.write(bytes);
      }
      writeInts(out, T_PROPERTIES, properties.size());
      for (int i = 0; i < properties.size(); i++) {
        writeInts(out, i, stamp);
        writeInts(out, properties.get(i));
      }
      writeInts(out, T_THREAD, threadRows.size());
      int row = 0;
      for (Map.Entry<Integer, long[]> thread : threadRows.entrySet()) {
        long[] values = thread.getValue();
        // name, group, state (live), thread id, allocated bytes and objects, start and end
        writeInts(out, ++row, stamp, (int)values[0], 0, 1, thread.getKey());
        writeLong(out, values[3]);
        writeInt(out, 0);
        writeLong(out, values[1]);
        writeLong(out, values[2]);
      }
      writeInts(out, T_METHOD, methods.size() - 1);
      for (int id = 1; id < methods.size(); id++) {
        writeInts(out, id, stamp);
        writeInts(out, methods.get(id));
      }
      writeInts(out, T_FRAME, frames.size());
      for (int id = 0; id < frames.size(); id++) {
        writeInts(out, id, stamp);
        writeInts(out, frames.get(id));
      }
      writeInts(out, T_THREAD_FRAME_INDEX, cpuRows.size());
      for (int id = 1; id <= cpuRows.size(); id++) {
        writeInts(out, id, stamp, (int)cpuRows.get(id - 1)[0], (int)cpuRows.get(id - 1)[1]);
      }
      writeInts(out, T_CPU, cpuRows.size());
      for (int id = 1; id <= cpuRows.size(); id++) {
        writeInts(out, id, stamp);
        writeLong(out, cpuRows.get(id - 1)[2]);
        writeLong(out, 0);
      }
      writeRows(out, T_MONITOR, monitorRows, stamp, 4);
      writeRows(out, T_EXCEPTION, exceptionRows, stamp, 4);
      writeRows(out, T_INSTANCE_COUNT, instanceRows, stamp, 2);
      events.writeTo(out);
    }
    writeInts(out, T_CALL_COUNT, totals.length - 1);
    for (int id = 1; id < totals.length; id++) {
      writeInts(out, id, stamp);
      writeLong(out, totals[id]);
    }
    synchronized (telemetry) {
      writeInts(out, T_TELEMETRY, telemetry.size());
      for (int i = 0; i < telemetry.size(); i++) {
        Record record = telemetry.get(i);
        writeInts(out, telemetryStart + i, telemetryStart + i + 1, record.pools.length / 2, record.states == null ? -1 : record.cpuNs.length);
        writeInts(out, record.values);
        writeInts(out, record.pools);
        for (int s = 0; record.states != null && s < record.cpuNs.length; s++) {
          writeInts(out, record.states[3 * s], record.states[3 * s + 1], record.states[3 * s + 2]);
          writeLong(out, record.cpuNs[s]);
        }
      }
    }
    out.writeInt(-1);
  }

  /**
   * The probes' event rows: a row is its table, its own number again and its cells as ints, two for
   * a long; a deleted row is cleared. Threads and stacks of new rows go to the thread and frame
   * tables here, and the rows keep their ids.
   */
  void writeEventRows(DataOutputStream out, int stamp) throws IOException {
    synchronized (Core.class) {
      List<Core.Row> rows = Core.rows();
      writeInts(out, T_EVENT, rows.size() - 1);
      for (int id = 1; id < rows.size(); id++) {
        Core.Row row = rows.get(id);
        if (row == null) {
          writeInts(out, id, 0);
          continue;
        }
        int[] types = Core.getTable(row.table).types;
        int length = 0;
        for (int type : types) length += type == 1 ? 2 : 1;
        writeInts(out, id, stamp, row.table, id, length);
        for (int i = 0; i < types.length; i++) {
          Object cell = row.cells[i];
          if (cell instanceof Thread) {
            threadRow(((Thread)cell).getId(), ((Thread)cell).getName());
            cell = row.cells[i] = (int)((Thread)cell).getId();
          }
          else if (cell instanceof StackTraceElement[]) {
            cell = row.cells[i] = frame((StackTraceElement[])cell);
          }
          if (types[i] == 1) writeLong(out, cell == null ? 0 : (Long)cell);
          else if (cell instanceof String) writeInt(out, string((String)cell));
          else writeInt(out, cell == null ? 0 : ((Number)cell).intValue());
        }
      }
    }
  }

  /** A time in ns as the two int properties KEY.low and KEY.high. */
  void addNs(List<int[]> properties, String key, long ns) {
    properties.add(new int[]{string(key + ".low"), (int)ns});
    properties.add(new int[]{string(key + ".high"), (int)(ns >>> 32)});
  }

  /** Rows numbered from 1 whose first fields are ints and the others longs; a cleared row goes as such. */
  static void writeRows(DataOutputStream out, int table, List<long[]> rows, int stamp, int ints) throws IOException {
    writeInts(out, table, rows.size());
    for (int id = 1; id <= rows.size(); id++) {
      long[] row = rows.get(id - 1);
      writeInts(out, id, row == null ? 0 : stamp);
      for (int i = 0; row != null && i < row.length; i++) {
        if (i < ints) writeInt(out, (int)row[i]);
        else writeLong(out, row[i]);
      }
    }
  }

  /** The pool's limit in KB, -1 (unknown) where it has none. */
  static long limitKb(MemoryUsage usage) {
    return usage.getMax() < 0 ? -1 : usage.getMax() / 1024;
  }

  static void writeLong(DataOutputStream out, long value) throws IOException {
    writeInt(out, (int)value);
    writeInt(out, (int)(value >>> 32));
  }

  static void writeInts(DataOutputStream out, int... values) throws IOException {
    for (int value : values) writeInt(out, value);
  }

  static void writeInt(DataOutputStream out, int value) throws IOException {
    out.writeInt(Integer.reverseBytes(value));
  }

  static void writeStrings(DataOutputStream out, String[] strings) throws IOException {
    out.writeInt(strings.length);
    for (String s : strings) writeString(out, s);
  }

  long currentStatus() {
    long[] deadlocked = ManagementFactory.getThreadMXBean().findDeadlockedThreads();
    return deadlocked != null ? status | DEADLOCK_DETECTED : status & ~DEADLOCK_DETECTED;
  }

  static boolean heapDumpOnOutOfMemory() {
    HotSpotDiagnosticMXBean bean = ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class);
    return "true".equals(bean.getVMOption("HeapDumpOnOutOfMemoryError").getValue());
  }

  /** The bytes allocated by the threads so far, those that ended included. */
  long allocatedBytes() {
    com.sun.management.ThreadMXBean threads = (com.sun.management.ThreadMXBean)ManagementFactory.getThreadMXBean();
    synchronized (allocatedByThread) {
      for (long id : threads.getAllThreadIds()) {
        long bytes = threads.getThreadAllocatedBytes(id);
        if (bytes > 0) allocatedByThread.put(id, bytes);
      }
      long sum = 0;
      for (long bytes : allocatedByThread.values()) sum += bytes;
      return sum;
    }
  }

  static String hostId() {
    try {
      return new String(Files.readAllBytes(new File("/etc/machine-id").toPath()), StandardCharsets.UTF_8).trim();
    }
    catch (IOException e) {
      return "unknown";
    }
  }

  /**
   * Writes a snapshot: HPROF for flags 17, a memory snapshot in the profiler's own format for the
   * other flags with bit 1 (MemorySnapshot), else a performance snapshot (PerformanceSnapshot).
   */
  String captureSnapshot(long flags, String dir, String name) throws IOException {
    File directory = dir != null ? new File(dir) : snapshotDir;
    directory.mkdirs();
    Date now = new Date();
    String base = (name == null || name.isEmpty() ? "{sessionname}-{datetime}" : name)
      .replace("{sessionname}", sessionName)
      .replace("{datetime}", new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(now))
      .replace("{date}", new SimpleDateFormat("yyyy-MM-dd").format(now))
      .replace("{pid}", Integer.toString(pid));
    String extension = flags == 17 ? ".hprof" : ".snapshot";
    File file = new File(directory, base + extension);
    for (int i = 1; file.exists(); i++) file = new File(directory, base + "-" + i + extension);
    if (flags == 17) ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(file.getAbsolutePath(), true);
    else if ((flags & 1) != 0) MemorySnapshot.write(this, file);
    else PerformanceSnapshot.write(this, file);
    return file.getAbsolutePath();
  }

  /** Streams a snapshot file right after the OK reply: its size, then its bytes, gzipped on request. */
  void transfer(File file, boolean compressed, DataOutputStream raw) throws IOException {
    if (!file.isFile() || !isUnder(file, snapshotDir)) throw new IOException("No snapshot " + file);
    raw.writeInt(0);
    raw.writeLong(file.length());
    OutputStream body = compressed ? new GZIPOutputStream(raw) : raw;
    try (InputStream data = new FileInputStream(file)) {
      byte[] buffer = new byte[64 * 1024];
      for (int n; (n = data.read(buffer)) > 0; ) body.write(buffer, 0, n);
    }
    if (compressed) ((GZIPOutputStream)body).finish();
    raw.flush();
    throw new Streamed();
  }

  /** Ends a request whose reply has already been streamed. */
  static final class Streamed extends RuntimeException {
  }

  static boolean isUnder(File file, File dir) throws IOException {
    return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
  }

  static void writeThreadDump(DataOutputStream out) throws IOException {
    java.lang.management.ThreadMXBean bean = ManagementFactory.getThreadMXBean();
    long[] deadlockedIds = bean.findDeadlockedThreads();
    HashSet<Long> deadlocked = new HashSet<>();
    if (deadlockedIds != null) for (long id : deadlockedIds) deadlocked.add(id);
    List<ThreadInfo> threads = new ArrayList<>();
    for (ThreadInfo info : bean.dumpAllThreads(true, true)) {
      if (!info.getThreadName().startsWith("Profiler agent stand-in")) threads.add(info);
    }
    out.writeInt(threads.size());
    for (ThreadInfo info : threads) {
      out.writeLong(info.getThreadId());
      writeString(out, info.getThreadName());
      out.writeInt(info.getThreadState().ordinal());
      writeString(out, info.getLockName());
      out.writeLong(info.getLockOwnerId());
      out.writeBoolean(deadlocked.contains(info.getThreadId()));
      StackTraceElement[] frames = info.getStackTrace();
      out.writeInt(frames.length);
      for (StackTraceElement frame : frames) {
        writeString(out, frame.getClassName());
        writeString(out, frame.getMethodName());
        writeString(out, frame.getFileName());
        out.writeInt(frame.getLineNumber());
      }
    }
  }

  static String json(String s) {
    return s.replace("\\", "\\\\").replace("\"", "\\\"");
  }

  static void writeString(DataOutputStream out, String s) throws IOException {
    if (s == null) {
      out.writeInt(-1);
      return;
    }
    byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
    out.writeInt(bytes.length);
    out.write(bytes);
  }

  static String readString(DataInputStream in) throws IOException {
    int length = in.readInt();
    if (length < 0) return null;
    byte[] bytes = new byte[length];
    in.readFully(bytes);
    return new String(bytes, StandardCharsets.UTF_8);
  }
}
