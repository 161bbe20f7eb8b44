/*
 * Wraps every agent operation as one short-lived socket exchange: request writes the header and
 * checks the reply code, and then command, requestLong, requestString, requestStrings or inline
 * readers decode the payload in exactly the order the agent writes it. The constructor's hello
 * exchange fills the session fields, including the session id that every later request carries.
 * Cached statuses live in volatile fields that cacheStatuses and setTriggers refresh and that
 * other threads read without a request. Failures reach callers as the unchecked CleanupException,
 * except that transferSnapshot also lets read errors out as IOException.
 */
package com.alvero.api;

import com.alvero.runtime.FrozenThreadInfo;
import com.alvero.runtime.StackTraceElementRes;
import com.alvero.runtime.ThreadInfoRes;
import com.alvero.runtime.TransferableSnapshotInfo;
import com.alvero.util.CleanupException;
import com.alvero.util.ObjectRef;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * The UI's client of the profiler agent. Each request opens a connection to the agent port, sends
 * the magic, the protocol version, the session id this controller expects (0 before the first
 * answer), the command name and its arguments, and reads a reply code: OK, ERROR with a message,
 * OTHER_SESSION when another process answers at the port, or VERSION when the agent speaks another
 * protocol version. Strings are an int byte count (-1 for null) and UTF-8 bytes.
 */
public class ControllerImpl {
  /**
   * Header constants written at the start of every request, MAGIC first and PROTOCOL_VERSION
   * second; a version the agent does not speak brings back REPLY_VERSION.
   */
  public static final int MAGIC = 0x414C5652;
  public static final int PROTOCOL_VERSION = 1;

  /**
   * Each reply starts with one of these ints; only REPLY_OK is followed by a payload, and the
   * others are followed by a message string.
   */
  public static final int REPLY_OK = 0;
  public static final int REPLY_ERROR = 1;
  public static final int REPLY_OTHER_SESSION = 2;
  public static final int REPLY_VERSION = 3;

  /**
   * The connect attempt gives up after 10 s. The read timeout of 600,000 ms (10 minutes) applies
   * to each blocking read, so a long capture fails only when the agent sends nothing for that
   * long.
   */
  private static final int CONNECT_TIMEOUT_MS = 10000;
  private static final int READ_TIMEOUT_MS = 10 * 60 * 1000;

  public final String myHost;
  public final int myPort;

  /** Set by ControllerUtil.isLocal on first use. */
  public Boolean myIsLocalCached;
  /** The SSH connection that tunnels this session, or null. */
  public Object myProxy;
  /** host:port of the agent as the remote host sees it, for sessions reached through a tunnel. */
  public String myRemoteHostAndPort;
  /** True once another process has answered at this agent port. */
  public volatile boolean myRestarted;
  /**
   * Platform string from the hello reply; in this code only the constructor writes it.
   */
  public String myPlatform;

  /**
   * The session fields below are filled once from the hello reply in the constructor and never
   * changed afterwards here.
   */
  private String mySessionName;
  private int myPid;
  private String myHostId;
  private String myAgentHost;
  private String myAgentVersion;
  private long mySessionId;
  private boolean myAttachMode;
  private int myCapabilities;
  private int myTelemetryLimit;
  private String mySnapshotDir;
  private String mySnapshotNameFormat;

  /**
   * Only setDisconnected writes this flag, and request never checks it.
   */
  private volatile boolean myDisconnected;
  /**
   * Caches written by cacheStatuses, and by setTriggers for the triggers, and read without a
   * request. volatile makes each write visible to other threads, but the four caches are not
   * updated together. The initial -2 and empty values stand until the first refresh.
   */
  private volatile long myStatusCached;
  private volatile String myTriggersCached = "";
  private volatile int myOOMEDumperStatusCached = -2;
  private volatile FrozenThreadInfo[] myFrozenThreadsCached = FrozenThreadInfo.EMPTY;
  /**
   * Null until the first event-tables fetch; the array is replaced whole and never changed in
   * place.
   */
  private volatile String[] myEventTableDescriptions;

  /**
   * Every access holds this list's own monitor.
   */
  private final ArrayList<Runnable> myOnCloseHooks = new ArrayList<Runnable>();

  /**
   * Opens the session with a hello exchange. Host and port must be assigned first because request
   * reads them. Any failure throws CleanupException, and no controller is created.
   */
  public ControllerImpl(String host, int port) {
    if (host == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    myHost = host;
    myPort = port;
    DataInputStream in = request("hello", null);
    try {
      // These reads follow the agent's field order exactly; moving any line shifts every later
      // value.
      mySessionName = readString(in);
      myPid = in.readInt();
      myHostId = readString(in);
      myAgentHost = readString(in);
      myPlatform = readString(in);
      myAgentVersion = readString(in);
      // The hello request went out with id 0; from here on every request carries this id.
      mySessionId = in.readLong();
      myAttachMode = in.readBoolean();
      myCapabilities = in.readInt();
      myTelemetryLimit = in.readInt();
      mySnapshotDir = readString(in);
      mySnapshotNameFormat = readString(in);
    }
    catch (IOException e) {
      throw failure(e);
    }
  }

  /** Thrown when the agent at the port speaks another protocol version. */
  public static final class AgentVersionMismatchException extends Exception {
    /**
     * mySessionName holds the reply's message string, and myAgentVersion holds the extra string
     * that a version reply carries.
     */
    public final String mySessionName;
    public final String myAgentVersion;

    public AgentVersionMismatchException(String sessionName, String agentVersion) {
      super("Profiler agent of another version (" + agentVersion + ") is loaded into \"" + sessionName + "\"");
      mySessionName = sessionName;
      myAgentVersion = agentVersion;
    }
  }

  /** Thrown when the process answering at the agent port is not the one this session profiles. */
  public static final class DifferentProfiledProcessRespondedException extends Exception {
    public DifferentProfiledProcessRespondedException(String message) {
      super(message);
    }
  }

  /** Receives a transferred snapshot chunk by chunk; the offset argument is the file's total size. */
  public interface ChunkProcessor {
    void processNextChunk(long totalSize, byte[] data, int length) throws IOException;

    File getTargetFile();
  }

  /**
   * Writes a command's arguments right after its name; the command methods pass lambdas, or null
   * when there are no arguments.
   */
  private interface Arguments {
    void write(DataOutputStream out) throws IOException;
  }

  /**
   * Identity hooks that subclasses may override to wrap the raw socket streams; buffering and the
   * Data streams are layered on top of whatever they return.
   */
  protected InputStream wrapInputStream(InputStream is) {
    return is;
  }

  protected OutputStream wrapOutputStream(OutputStream os) {
    return os;
  }

  /**
   * Turns an I/O failure into the unchecked CleanupException that the public methods throw,
   * keeping the cause.
   */
  private static CleanupException failure(Throwable e) {
    return new CleanupException("Cannot communicate with profiler agent: " + e.getMessage(), e);
  }

  /**
   * Sends one request and returns the stream positioned at the reply's payload; the stream closes
   * the connection when closed. Replies are read completely before the next request, so callers
   * that read a whole payload need not close it.
   */
  private DataInputStream request(String command, Arguments arguments) {
    // Created outside the try so that the catch can close it on any I/O failure, including a
    // failed connect.
    Socket socket = new Socket();
    try {
      socket.connect(new InetSocketAddress(myHost, myPort), CONNECT_TIMEOUT_MS);
      socket.setSoTimeout(READ_TIMEOUT_MS);
      DataOutputStream out = new DataOutputStream(new BufferedOutputStream(wrapOutputStream(socket.getOutputStream())));
      out.writeInt(MAGIC);
      out.writeInt(PROTOCOL_VERSION);
      out.writeLong(mySessionId);
      writeString(out, command);
      if (arguments != null) arguments.write(out);
      // The flush must come before the reply is read; otherwise the buffered request may never
      // leave and the read would block until the timeout.
      out.flush();
      DataInputStream in = new DataInputStream(new BufferedInputStream(wrapInputStream(socket.getInputStream())));
      int reply = in.readInt();
      // On success the socket stays open, and closing the returned stream closes it.
      if (reply == REPLY_OK) return in;
      String message = readString(in);
      // a version reply names the agent's session, then its version
      String agentVersion = reply == REPLY_VERSION ? readString(in) : null;
      // Every reply string is read before the socket is closed.
      socket.close();
      if (reply == REPLY_OTHER_SESSION) {
        // Set before the throw, so the flag records the restart whatever the caller does with the
        // exception.
        myRestarted = true;
        throw new CleanupException(message, new DifferentProfiledProcessRespondedException(message));
      }
      if (reply == REPLY_VERSION) {
        // the message is the agent's session name, the version follows it
        throw new CleanupException("Profiler agent version mismatch", new AgentVersionMismatchException(message, agentVersion));
      }
      // REPLY_ERROR and any unknown code end here with the agent's message. These exceptions are
      // unchecked, so the IOException catch below does not wrap them a second time.
      throw new CleanupException(message);
    }
    catch (IOException e) {
      try {
        socket.close();
      }
      catch (IOException ignored) {
      }
      throw failure(e);
    }
  }

  /**
   * For replies without a payload: the stream is closed at once, and a failing close is ignored
   * because the command has already succeeded.
   */
  private void command(String command, Arguments arguments) {
    DataInputStream in = request(command, arguments);
    try {
      in.close();
    }
    catch (IOException ignored) {
    }
  }

  private long requestLong(String command, Arguments arguments) {
    // try-with-resources closes the connection after the single value; a reply shorter than eight
    // bytes gives EOFException, which becomes CleanupException.
    try (DataInputStream in = request(command, arguments)) {
      return in.readLong();
    }
    catch (IOException e) {
      throw failure(e);
    }
  }

  private String requestString(String command, Arguments arguments) {
    try (DataInputStream in = request(command, arguments)) {
      return readString(in);
    }
    catch (IOException e) {
      throw failure(e);
    }
  }

  private String[] requestStrings(String command, Arguments arguments) {
    try (DataInputStream in = request(command, arguments)) {
      return readStrings(in);
    }
    catch (IOException e) {
      throw failure(e);
    }
  }

  /**
   * The length counts UTF-8 bytes, not chars, so "é" is written with length 2. Null is written as
   * -1 with no bytes, and readString turns that back into null.
   */
  public static void writeString(DataOutputStream out, String s) throws IOException {
    if (s == null) {
      out.writeInt(-1);
      return;
    }
    byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
    out.writeInt(bytes.length);
    out.write(bytes);
  }

  public static String readString(DataInputStream in) throws IOException {
    // Any negative length reads as null; readFully throws EOFException if the stream ends before
    // length bytes arrive.
    int length = in.readInt();
    if (length < 0) return null;
    byte[] bytes = new byte[length];
    in.readFully(bytes);
    return new String(bytes, StandardCharsets.UTF_8);
  }

  private static String[] readStrings(DataInputStream in) throws IOException {
    // A count comes first, then that many strings, each of which may be null.
    String[] result = new String[in.readInt()];
    for (int i = 0; i < result.length; i++) result[i] = readString(in);
    return result;
  }

  /**
   * The settings text of allocation recording: every object of at least sizeLimit bytes and each
   * recordEach-th smaller one, with sampled stacks when sampled is set.
   */
  public static String composeAllocationRecordingSettings(int sizeLimit, int recordEach, boolean sampled) {
    // Example: sizeLimit 1024, recordEach 10 and sampled true give
    // "alloceach=10,allocsizelimit=1024,allocsampled"; with sampled false the last item is left
    // off.
    return "alloceach=" + recordEach + ",allocsizelimit=" + sizeLimit + (sampled ? ",allocsampled" : "");
  }

  // Session properties, read once when the controller is created

  public String getHost() {
    return myHost;
  }

  public int getPort() {
    return myPort;
  }

  public int getPid() {
    return myPid;
  }

  public String getSessionName() {
    return mySessionName;
  }

  public long getSessionId() {
    return mySessionId;
  }

  public String getHostId() {
    return myHostId;
  }

  public String getAgentVersion() {
    return myAgentVersion;
  }

  public boolean isAttachMode() {
    return myAttachMode;
  }

  public boolean hasCapabilities(int mask) {
    // True when any bit of mask is set, not only when all are: capabilities 0b010 with mask 0b110
    // gives true.
    return (myCapabilities & mask) != 0;
  }

  public int getTelemetryLimit() {
    return myTelemetryLimit;
  }

  /** The snapshot directory of the agent, in the profiled host's file system. */
  public String getPossibleSnapshotDir() {
    return mySnapshotDir;
  }

  public String getSnapshotNameFormat() {
    return mySnapshotNameFormat;
  }

  /** The host name as the user knows it: the tunnelled remote host, else the host connected to. */
  public String getActualHost() {
    if (myRemoteHostAndPort != null) {
      // lastIndexOf strips only the port: "box:10001" gives "box", and a string without a colon is
      // returned whole.
      int colon = myRemoteHostAndPort.lastIndexOf(':');
      return colon < 0 ? myRemoteHostAndPort : myRemoteHostAndPort.substring(0, colon);
    }
    return myHost;
  }

  public String getActualHostAndPort() {
    return myRemoteHostAndPort != null ? myRemoteHostAndPort : myHost + ":" + myPort;
  }

  public boolean isConnected() {
    return !myDisconnected;
  }

  public void setDisconnected() {
    myDisconnected = true;
  }

  /** Runs a group of requests, such as one telemetry update. */
  public void runBatch(Runnable batch) {
    // Runs on the caller's thread; each request in the batch still opens its own connection.
    batch.run();
  }

  public void addOnCloseHook(Runnable hook) {
    synchronized (myOnCloseHooks) {
      myOnCloseHooks.add(hook);
    }
  }

  public void removeOnCloseHook(Runnable hook) {
    synchronized (myOnCloseHooks) {
      myOnCloseHooks.remove(hook);
    }
  }

  /** Runs and forgets the hooks; called when the session window closes. */
  public void executeOnCloseHooks() {
    // The hooks are copied and cleared under the lock and run outside it. A hook may therefore add
    // or remove hooks without deadlock, and a second call runs nothing already run. If a hook
    // throws, the later ones are skipped and, since the list was cleared, lost.
    Runnable[] hooks;
    synchronized (myOnCloseHooks) {
      hooks = myOnCloseHooks.toArray(new Runnable[0]);
      myOnCloseHooks.clear();
    }
    for (Runnable hook : hooks) hook.run();
  }

  // Status

  public long getStatus() {
    // A fresh request on every call, unlike getStatusCached.
    return requestLong("status", null);
  }

  public long getStatusCached() {
    return myStatusCached;
  }

  public String getTriggersCached() {
    return myTriggersCached;
  }

  public int getOOMEDumperStatusCached() {
    return myOOMEDumperStatusCached;
  }

  public FrozenThreadInfo[] getFrozenThreadsCached() {
    return myFrozenThreadsCached;
  }

  /** Refreshes the cached status, triggers, out-of-memory dumper status and frozen threads. */
  public void cacheStatuses() {
    // The fields are updated one by one, so a reader may see a new status with old triggers; a
    // read failure midway leaves the earlier fields already replaced.
    try (DataInputStream in = request("statuses", null)) {
      myStatusCached = in.readLong();
      myTriggersCached = readString(in);
      myOOMEDumperStatusCached = in.readInt();
      FrozenThreadInfo[] frozen = new FrozenThreadInfo[in.readInt()];
      // Java evaluates the two readInt calls left to right, which matches their order on the wire.
      for (int i = 0; i < frozen.length; i++) frozen[i] = new FrozenThreadInfo(in.readInt(), in.readInt());
      // The array is filled before it is published, so readers never see a partly built one.
      myFrozenThreadsCached = frozen;
    }
    catch (IOException e) {
      throw failure(e);
    }
  }

  // Snapshots

  /**
   * Captures a snapshot in the agent's directory, or in snapshotDir when given, named after
   * nameFormat when given, and returns its path in the profiled host's file system.
   */
  public String captureSnapshot(long flags, String snapshotDir, String nameFormat, ProgressListener listener) {
    // A null snapshotDir or nameFormat is sent as length -1; the reply's one string is the path.
    String path = requestString("capture-snapshot", out -> {
      out.writeLong(flags);
      writeString(out, snapshotDir);
      writeString(out, nameFormat);
    });
    // Progress is reported once, as 100, after the agent has replied; a null listener is allowed.
    if (listener != null) listener.progressChanged(100);
    return path;
  }

  public List<TransferableSnapshotInfo> getTransferableSnapshots() {
    ArrayList<TransferableSnapshotInfo> result = new ArrayList<TransferableSnapshotInfo>();
    try (DataInputStream in = request("transferable-snapshots", null)) {
      for (int i = in.readInt(); i > 0; i--) {
        // Constructor arguments are evaluated left to right, in wire order: string, long, long,
        // string.
        result.add(new TransferableSnapshotInfo(readString(in), in.readLong(), in.readLong(), readString(in)));
      }
    }
    catch (IOException e) {
      throw failure(e);
    }
    return result;
  }

  /**
   * Copies a snapshot file of the profiled host to the processor in chunks. With compressed set,
   * the agent sends it gzipped and it is unpacked here.
   */
  public void transferSnapshot(String remotePath, ChunkProcessor processor, boolean compressed) throws IOException {
    try (DataInputStream in = request("transfer-snapshot", out -> {
      writeString(out, remotePath);
      out.writeBoolean(compressed);
    })) {
      // size counts bytes after unpacking, because left is decreased by what data yields rather
      // than by what the socket delivers.
      long size = in.readLong();
      InputStream data = compressed ? new GZIPInputStream(in) : in;
      byte[] buffer = new byte[64 * 1024];
      long left = size;
      while (left > 0) {
        // Each read asks for at most 64 KiB or the remainder. With size 150,000 and full reads,
        // the chunks are 65,536, 65,536 and 18,928; a read may also return fewer bytes.
        int n = data.read(buffer, 0, (int)Math.min(buffer.length, left));
        if (n < 0) throw new IOException("Snapshot transfer ended early: " + left + " of " + size + " bytes missing");
        // The buffer is reused by the next read, so the processor must consume the bytes before it
        // returns.
        processor.processNextChunk(size, buffer, n);
        left -= n;
      }
    }
  }

  // Profiling modes

  public void startCpuProfiling(long mode, String settings) {
    command("start-cpu", out -> {
      out.writeLong(mode);
      writeString(out, settings);
    });
  }

  public void stopCpuProfiling() {
    command("stop-cpu", null);
  }

  public void clearCpuData() {
    command("clear-cpu", null);
  }

  public void startAllocationRecording(String settings) {
    command("start-alloc", out -> writeString(out, settings));
  }

  public void stopAllocationRecording() {
    command("stop-alloc", null);
  }

  public void clearAllocationData() {
    command("clear-alloc", null);
  }

  public long getTotalCreatedObjectCount() {
    return requestLong("alloc-object-count", null);
  }

  public long getTotalCreatedObjectSize() {
    return requestLong("alloc-object-size", null);
  }

  public void startMonitorProfiling() {
    command("start-monitor", null);
  }

  public void stopMonitorProfiling() {
    command("stop-monitor", null);
  }

  public void clearMonitorData() {
    command("clear-monitor", null);
  }

  public void enableStackTelemetry() {
    // One command toggles stack telemetry, with the boolean selecting on or off; exception
    // telemetry below follows the same pattern.
    command("stack-telemetry", out -> out.writeBoolean(true));
  }

  public void disableStackTelemetry() {
    command("stack-telemetry", out -> out.writeBoolean(false));
  }

  public void enableExceptionTelemetry() {
    command("exception-telemetry", out -> out.writeBoolean(true));
  }

  public void disableExceptionTelemetry() {
    command("exception-telemetry", out -> out.writeBoolean(false));
  }

  public void clearExceptions() {
    command("clear-exceptions", null);
  }

  public void clearCharts() {
    command("clear-charts", null);
  }

  /** Runs a garbage collection and returns the heap's used and committed bytes after it. */
  public long[] forceGc() {
    try (DataInputStream in = request("force-gc", null)) {
      // The agent sends the count first, and the array is as long as the agent says.
      long[] result = new long[in.readInt()];
      for (int i = 0; i < result.length; i++) result[i] = in.readLong();
      return result;
    }
    catch (IOException e) {
      throw failure(e);
    }
  }

  public void advanceGeneration(String description) {
    command("advance-generation", out -> writeString(out, description));
  }

  public void retransformClassesLoadedBeforeAgentAttached() {
    command("retransform", null);
  }

  /** Writes a message to the agent's log, as triggers' messages are. */
  public void message(String source, String message, String detail) {
    command("message", out -> {
      writeString(out, source);
      writeString(out, message);
      writeString(out, detail);
    });
  }

  // Threads

  public void getJvmThreadDump(ObjectRef<ThreadInfoRes[]> result) {
    try (DataInputStream in = request("thread-dump", null)) {
      // For each thread the reply holds the id, name, state, lock name, lock owner id and deadlock
      // flag, then a counted list of frames made of three strings and an int.
      ThreadInfoRes[] threads = new ThreadInfoRes[in.readInt()];
      for (int i = 0; i < threads.length; i++) {
        long id = in.readLong();
        String name = readString(in);
        int state = in.readInt();
        String lockName = readString(in);
        long lockOwnerId = in.readLong();
        boolean deadlocked = in.readBoolean();
        StackTraceElementRes[] frames = new StackTraceElementRes[in.readInt()];
        for (int j = 0; j < frames.length; j++) {
          // Left-to-right argument evaluation keeps these four reads in wire order.
          frames[j] = new StackTraceElementRes(readString(in), readString(in), readString(in), in.readInt());
        }
        threads[i] = new ThreadInfoRes(id, name, state, lockName, lockOwnerId, deadlocked, frames);
      }
      // The result is set only after the whole dump has been read, so a failure leaves the
      // ObjectRef untouched.
      result.setValue(threads);
    }
    catch (IOException e) {
      throw failure(e);
    }
  }

  // Triggers and probes

  public String getTriggers() {
    return requestString("get-triggers", null);
  }

  public void setTriggers(String triggers, boolean enable) {
    command("set-triggers", out -> {
      writeString(out, triggers);
      out.writeBoolean(enable);
    });
    // The cache is updated only after the command has succeeded; on a CleanupException it keeps
    // the previous triggers.
    myTriggersCached = triggers;
  }

  public HashMap<String, ProbeActivityMode> getProbes() {
    HashMap<String, ProbeActivityMode> result = new HashMap<String, ProbeActivityMode>();
    try (DataInputStream in = request("get-probes", null)) {
      for (int i = in.readInt(); i > 0; i--) {
        // valueOf rejects a name other than ON, OFF or AUTO with IllegalArgumentException, which
        // the IOException catch does not convert. A repeated probe name keeps its last mode.
        result.put(readString(in), ProbeActivityMode.valueOf(readString(in)));
      }
    }
    catch (IOException e) {
      throw failure(e);
    }
    return result;
  }

  public void setProbes(HashMap<String, ProbeActivityMode> modes) {
    command("set-probes", out -> {
      // Mode names are written with name(), the form that getProbes parses back with valueOf.
      out.writeInt(modes.size());
      for (Map.Entry<String, ProbeActivityMode> entry : modes.entrySet()) {
        writeString(out, entry.getKey());
        writeString(out, entry.getValue().name());
      }
    });
  }

  // Event tables and the live database

  /** Fetches the descriptions of all event tables the agent has. */
  public void updateEventTableInfo() {
    myEventTableDescriptions = requestStrings("event-tables", null);
  }

  /**
   * The description of the event table with this index, or null when there is none. The first
   * index past the known tables fetches them again, so tables that probes create later are found.
   */
  public String getEventTableDescription(int tableIndex) {
    // Read once into a local so that a concurrent refresh cannot change the array between the
    // checks.
    String[] descriptions = myEventTableDescriptions;
    // Example with 3 known tables: index 3 fetches again and returns the fourth table if the agent
    // now has one, while index 5 or -1 returns null without a request.
    if (descriptions == null || tableIndex == descriptions.length) {
      updateEventTableInfo();
      descriptions = myEventTableDescriptions;
    }
    return tableIndex >= 0 && tableIndex < descriptions.length ? descriptions[tableIndex] : null;
  }

  /**
   * Registers a probe's event table with the agent, given its description (name, column count,
   * then a name and a type line per column); returns the table's index.
   */
  public int createEventTable(String probeClassName, String description) {
    try (DataInputStream in = request("create-event-table", out -> {
      writeString(out, probeClassName);
      writeString(out, description);
    })) {
      // The index the agent assigned, which getEventTableDescription accepts.
      return in.readInt();
    }
    catch (IOException e) {
      throw failure(e);
    }
  }

  public String[] getTopEventTableNames() {
    return requestStrings("top-event-table-names", null);
  }

  public void clearEventTables(List<String> tableNames) {
    command("clear-event-tables", out -> {
      out.writeInt(tableNames.size());
      for (String name : tableNames) writeString(out, name);
    });
  }

  /**
   * Asks the agent for the rows of the tables selected by the bits of tables that changed since
   * the last update, and hands the row stream to the database.
   */
  public void updateDatabaseTables(int tables, TableUpdater database) {
    // tables is sent as a single int.
    try (DataInputStream in = request("update-tables", out -> out.writeInt(tables))) {
      // The connection closes when updateTables returns, so the database must read everything it
      // needs inside that call.
      database.updateTables(in);
    }
    catch (IOException e) {
      throw failure(e);
    }
  }

  public String getVmInfo() {
    return requestString("vm-info", null);
  }

  public String getDatabaseStatistics() {
    return requestString("database-statistics", null);
  }

  @Override
  public String toString() {
    // Shows the connected host and port, not the tunnelled address that getActualHostAndPort
    // gives.
    return "Controller{" + myHost + ":" + myPort + "}";
  }
}
