package com.alvero.runtime;

import com.alvero.api.Controller;
import com.alvero.api.ControllerImpl;
import com.alvero.api.ProbeActivityMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The profiled application's side of the agent: what probes, triggers and the probe API call while
 * they run in the profiled JVM. Profiling modes, telemetry switches, snapshots, probe modes and new
 * event tables go to the agent loaded into this JVM through its control port, the event tables' rows
 * to the agent's core class; ids, object maps, reflection and messages are kept and done here.
 */
public final class CallbackProxy {
  private static final CallbackProxy ourInstance = new CallbackProxy();

  /** Object ids by identity hash code; the objects are held weakly. */
  private final HashMap<Integer, ArrayList<ObjectId>> myObjectIds = new HashMap<Integer, ArrayList<ObjectId>>();
  private long myNextObjectId = 1;
  /** The table size at which buckets of collected objects are swept out. */
  private int mySweepSize = 1024;
  private final HashMap<String, Integer> myStringIds = new HashMap<String, Integer>();
  private final ArrayList<IdentityHashMap<Object, Integer>> myObjectMaps = new ArrayList<IdentityHashMap<Object, Integer>>();
  private final ArrayList<Member> myMembers = new ArrayList<Member>();
  private final HashMap<String, Method> myCoreMethods = new HashMap<String, Method>();
  private final HashMap<String, String> myEnv = new HashMap<String, String>();
  private volatile boolean myJavaToolOptions;
  private ControllerImpl myAgent;
  private PrintStream myLog;

  private CallbackProxy() {
    // index 0 is no member
    myMembers.add(null);
  }

  public static CallbackProxy getInstance() {
    return ourInstance;
  }

  /** Fails unless a profiler agent is loaded into this JVM. */
  public static void checkDynamicProbesSupported() {
    try {
      Controller.getUsedPort();
    }
    catch (Exception e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  /** The agent of this JVM, reached through its port on the loopback address. */
  private synchronized ControllerImpl agent() {
    if (myAgent == null) {
      try {
        myAgent = new ControllerImpl(InetAddress.getLoopbackAddress().getHostAddress(), Controller.getUsedPort());
      }
      catch (Exception e) {
        throw new RuntimeException(e.getMessage(), e);
      }
    }
    return myAgent;
  }

  // Process

  public long getUptimeMs() {
    return ManagementFactory.getRuntimeMXBean().getUptime();
  }

  public int getPid() {
    return (int)ProcessHandle.current().pid();
  }

  public String getHostName() {
    try {
      return InetAddress.getLocalHost().getHostName();
    }
    catch (IOException e) {
      return "localhost";
    }
  }

  public String getHostId() {
    try {
      return new String(Files.readAllBytes(new File("/etc/machine-id").toPath()), StandardCharsets.UTF_8).trim();
    }
    catch (IOException e) {
      return getHostName();
    }
  }

  /** The command and its arguments. */
  public String[] getCommandLine() {
    ProcessHandle.Info info = ProcessHandle.current().info();
    ArrayList<String> result = new ArrayList<String>();
    result.add(info.command().orElse("java"));
    result.addAll(java.util.Arrays.asList(info.arguments().orElse(new String[0])));
    return result.toArray(new String[0]);
  }

  /** CPU time of this process; with threadsOnly, of its threads as seen by the thread bean. */
  public long getProcessCpuTimeNs(boolean threadsOnly) {
    if (threadsOnly) {
      java.lang.management.ThreadMXBean threads = ManagementFactory.getThreadMXBean();
      long total = 0;
      for (long id : threads.getAllThreadIds()) {
        total += Math.max(0, threads.getThreadCpuTime(id));
      }
      return total;
    }
    return ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getProcessCpuTime();
  }

  /** Resident memory of this process in bytes, or -1 where /proc is not there. */
  public long getProcessPhysicalMemoryUsage() {
    try {
      for (String line : Files.readAllLines(new File("/proc/self/status").toPath(), StandardCharsets.UTF_8)) {
        if (line.startsWith("VmRSS:")) {
          return Long.parseLong(line.replaceAll("[^0-9]", "")) * 1024;
        }
      }
    }
    catch (IOException | RuntimeException e) {
      // not available on this system
    }
    return -1;
  }

  /** CPU time of the whole system, from /proc/stat, or 0 where it is not there. */
  public long getSystemCpuTimeNs() {
    try {
      String[] fields = Files.readAllLines(new File("/proc/stat").toPath(), StandardCharsets.UTF_8).get(0).trim().split("\\s+");
      long ticks = 0;
      // user, nice, system, irq, softirq, steal: all but idle and iowait
      for (int i : new int[]{1, 2, 3, 6, 7, 8}) {
        ticks += Long.parseLong(fields[i]);
      }
      // the kernel counts in USER_HZ, 100 per second
      return ticks * 10000000L;
    }
    catch (IOException | RuntimeException e) {
      return 0;
    }
  }

  /** The environment variable as this process sees it, after setEnv. */
  public synchronized String getEnv(String key) {
    return myEnv.containsKey(key) ? myEnv.get(key) : System.getenv(key);
  }

  /** Sets a variable for the processes this one starts. */
  public synchronized void setEnv(String key, String value) {
    myEnv.put(key, value);
  }

  public synchronized String[] getYmEnvKeysAndValues() {
    ArrayList<String> result = new ArrayList<String>();
    HashMap<String, String> env = new HashMap<String, String>(System.getenv());
    env.putAll(myEnv);
    for (Map.Entry<String, String> entry : env.entrySet()) {
      if (entry.getKey().startsWith("YOUMONITOR_") && entry.getValue() != null) {
        result.add(entry.getKey());
        result.add(entry.getValue());
      }
    }
    return result.toArray(new String[0]);
  }

  /** Whether processes started from here get the agent through JAVA_TOOL_OPTIONS. */
  public void setJavaToolOptions(boolean enable) {
    myJavaToolOptions = enable;
  }

  /** Windows process handles are not watched on this platform: no process ever reports its exit. */
  public void registerProcessExitListener(long handle, int internalProcessId) {
  }

  public int[] getExitedProcesses() {
    return null;
  }

  /** 4 is the live phase, in which probes record. */
  public int getPhase() {
    return 4;
  }

  /** The agent's own threads are not recorded. */
  public boolean shouldSkipThread() {
    return Thread.currentThread().getName().startsWith("Profiler agent");
  }

  // Messages

  public void messageToStdout(String text) {
    System.out.print(text);
    System.out.flush();
  }

  public void messageToStderr(String text) {
    System.err.print(text);
    System.err.flush();
  }

  public void messageToLogFile(String message) {
    messageToLogFile(message, null);
  }

  /** Appends to the agent log, tmpdir/alvero-agent-PID.log. */
  public synchronized void messageToLogFile(String message, Throwable e) {
    try {
      if (myLog == null) {
        File file = new File(System.getProperty("java.io.tmpdir"), "alvero-agent-" + getPid() + ".log");
        myLog = new PrintStream(new FileOutputStream(file, true), true, "UTF-8");
      }
      myLog.println("[" + getUptimeMs() + " ms] " + message);
      if (e != null) e.printStackTrace(myLog);
    }
    catch (IOException ignored) {
      System.err.println(message);
    }
  }

  public String getCurrentThreadDump() {
    Thread thread = Thread.currentThread();
    StringBuilder result = new StringBuilder();
    result.append('"').append(thread.getName()).append("\" id=").append(thread.getId()).append(' ').append(thread.getState()).append('\n');
    for (StackTraceElement frame : thread.getStackTrace()) {
      result.append("    at ").append(frame).append('\n');
    }
    return result.toString();
  }

  // Ids and object maps

  /** A positive id of the object, the same for as long as it lives. */
  public synchronized long objectGetID(Object object) {
    if (object == null) return 0;
    if (myObjectIds.size() >= mySweepSize) {
      myObjectIds.values().removeIf(b -> {
        b.removeIf(entry -> entry.myObject.get() == null);
        return b.isEmpty();
      });
      mySweepSize = Math.max(1024, myObjectIds.size() * 2);
    }
    ArrayList<ObjectId> bucket = myObjectIds.computeIfAbsent(System.identityHashCode(object), k -> new ArrayList<ObjectId>());
    bucket.removeIf(entry -> entry.myObject.get() == null);
    for (ObjectId entry : bucket) {
      if (entry.myObject.get() == object) return entry.myId;
    }
    ObjectId entry = new ObjectId(object, myNextObjectId++);
    bucket.add(entry);
    return entry.myId;
  }

  public synchronized int getStrID(String s) {
    if (s == null) return 0;
    Integer id = myStringIds.get(s);
    if (id == null) {
      id = myStringIds.size() + 1;
      myStringIds.put(s, id);
    }
    return id;
  }

  public synchronized long createObjectMap() {
    myObjectMaps.add(new IdentityHashMap<Object, Integer>());
    return myObjectMaps.size();
  }

  public synchronized void deleteObjectMap(long mapId) {
    myObjectMaps.set((int)mapId - 1, null);
  }

  /** The value of key, or 0. */
  public synchronized int objectMapGet(long mapId, Object key) {
    Integer value = myObjectMaps.get((int)mapId - 1).get(key);
    return value == null ? 0 : value;
  }

  /**
   * Puts the value; with onlyIfAbsent set, a key already present keeps its value, which is
   * returned, and absentValue is returned when the key was absent.
   */
  public synchronized int objectMapPut(long mapId, Object key, int value, boolean onlyIfAbsent, int absentValue) {
    IdentityHashMap<Object, Integer> map = myObjectMaps.get((int)mapId - 1);
    Integer old = map.get(key);
    if (onlyIfAbsent && old != null) return old;
    map.put(key, value);
    return old == null ? absentValue : old;
  }

  // Reflection for probes

  private static final class Member {
    final Field myField;
    final Method myMethod;

    Member(Field field, Method method) {
      myField = field;
      myMethod = method;
    }
  }

  /** An id for the field with this JVM type descriptor, or 0 when there is none. */
  public synchronized long getFieldId(Class clazz, String name, String signature, boolean isStatic) {
    for (Class c = clazz; c != null; c = c.getSuperclass()) {
      for (Field field : c.getDeclaredFields()) {
        if (field.getName().equals(name) && descriptor(field.getType()).equals(signature) && Modifier.isStatic(field.getModifiers()) == isStatic) {
          field.setAccessible(true);
          myMembers.add(new Member(field, null));
          return myMembers.size() - 1;
        }
      }
    }
    return 0;
  }

  /** An id for the method with this JVM descriptor, or 0 when there is none. */
  public synchronized long getMethodID(Class clazz, String name, String signature, boolean isStatic) {
    for (Class c = clazz; c != null; c = c.getSuperclass()) {
      for (Method method : c.getDeclaredMethods()) {
        if (method.getName().equals(name) && descriptor(method).equals(signature) && Modifier.isStatic(method.getModifiers()) == isStatic) {
          method.setAccessible(true);
          myMembers.add(new Member(null, method));
          return myMembers.size() - 1;
        }
      }
    }
    return 0;
  }

  private synchronized Member member(long id) {
    return myMembers.get((int)id);
  }

  public Object getFieldObjectValue(Class clazz, Object instance, long fieldId) throws IllegalAccessException {
    return member(fieldId).myField.get(instance);
  }

  public void setFieldObjectValue(Class clazz, Object instance, long fieldId, Object value) throws IllegalAccessException {
    member(fieldId).myField.set(instance, value);
  }

  public long getFieldLongValue(Class clazz, Object instance, long fieldId) throws IllegalAccessException {
    return member(fieldId).myField.getLong(instance);
  }

  public int getFieldIntValue(Class clazz, Object instance, long fieldId) throws IllegalAccessException {
    return member(fieldId).myField.getInt(instance);
  }

  public Object callObjectMethod0(Class clazz, Object instance, long methodId) throws Exception {
    return member(methodId).myMethod.invoke(instance);
  }

  public Object callObjectMethod1(Class clazz, Object instance, long methodId, Object parameter) throws Exception {
    return member(methodId).myMethod.invoke(instance, parameter);
  }

  static String descriptor(Class<?> type) {
    if (type.isArray()) return type.getName().replace('.', '/');
    if (!type.isPrimitive()) return "L" + type.getName().replace('.', '/') + ";";
    if (type == int.class) return "I";
    if (type == long.class) return "J";
    if (type == boolean.class) return "Z";
    if (type == byte.class) return "B";
    if (type == char.class) return "C";
    if (type == short.class) return "S";
    if (type == float.class) return "F";
    if (type == double.class) return "D";
    return "V";
  }

  static String descriptor(Method method) {
    StringBuilder result = new StringBuilder("(");
    for (Class<?> parameter : method.getParameterTypes()) result.append(descriptor(parameter));
    return result.append(')').append(descriptor(method.getReturnType())).toString();
  }

  // Event tables

  /**
   * Calls a static method of the agent's core class in this JVM, which keeps the event tables and
   * their rows; it is loaded from the system class loader, as Controller.getUsedPort finds it.
   */
  private Object core(String name, Object... args) {
    try {
      Method method;
      synchronized (myCoreMethods) {
        if (myCoreMethods.isEmpty()) {
          for (Method m : ClassLoader.getSystemClassLoader().loadClass("com.alvero.runtime.Core").getMethods()) myCoreMethods.put(m.getName(), m);
        }
        method = myCoreMethods.get(name);
      }
      return method.invoke(null, args);
    }
    catch (InvocationTargetException e) {
      throw e.getCause() instanceof RuntimeException ? (RuntimeException)e.getCause() : new RuntimeException(e.getCause());
    }
    catch (ReflectiveOperationException e) {
      throw new RuntimeException("To profile application, you should run it with the profiler agent", e);
    }
  }

  /**
   * Creates a table from its description (name, column count, a name and a type line per column)
   * and registers it with the agent, which assigns its index; returns -1 when that fails.
   */
  public int createEventTable(String probeClassName, String description) {
    try {
      return agent().createEventTable(probeClassName, description);
    }
    catch (RuntimeException e) {
      messageToLogFile("Cannot create event table", e);
      return -1;
    }
  }

  /** A new row of the table, or 0 when its probe is off. */
  public int createEventTableRow(int tableIndex) {
    return (Integer)core("createEventTableRow", tableIndex);
  }

  public void setEventTableInt32Column(int tableIndex, int row, int column, int value) {
    core("setEventTableCell", tableIndex, row, column, value);
  }

  public void setEventTableLongColumn(int tableIndex, int row, int column, long value) {
    core("setEventTableCell", tableIndex, row, column, value);
  }

  public void setEventTableStringColumn(int tableIndex, int row, int column, String value) {
    core("setEventTableCell", tableIndex, row, column, value);
  }

  /**
   * Ends a row, or with exceptionOnly set only records the exception text. Only lasting events
   * have an end time and an exception column.
   */
  public void closeEventTableRow(int tableIndex, int row, boolean exceptionOnly, String exceptionString) {
    core("closeEventTableRow", tableIndex, row, exceptionOnly, exceptionString);
  }

  public void deleteEventTableRow(int tableIndex, int row) {
    core("deleteEventTableRow", tableIndex, row);
  }

  public void setMinimumRecordedLastingEventTime(int tableIndex, int timeoutNs) {
    core("setMinimumRecordedLastingEventTime", tableIndex, timeoutNs);
  }

  // Agent commands

  public void triggerSnapshot(long flags, String fileName) {
    agent().captureSnapshot(flags, null, fileName == null || fileName.isEmpty() ? null : fileName, null);
  }

  public void startCpuProfilingSafe(long mode, String settings) {
    try {
      agent().startCpuProfiling(mode, settings);
    }
    catch (RuntimeException e) {
      messageToLogFile("Cannot start CPU profiling", e);
    }
  }

  public void stopCpuProfiling(boolean keepData) {
    agent().stopCpuProfiling();
  }

  public void startAllocationRecording(int recordEach, int sizeLimit, long mode) {
    agent().startAllocationRecording(ControllerImpl.composeAllocationRecordingSettings(sizeLimit, recordEach, (mode & 8192L) != 0));
  }

  public void stopAllocationRecording() {
    agent().stopAllocationRecording();
  }

  public void startMonitorProfiling() {
    agent().startMonitorProfiling();
  }

  public void stopMonitorProfiling() {
    agent().stopMonitorProfiling();
  }

  public void enableStackTelemetry() {
    agent().enableStackTelemetry();
  }

  public void disableStackTelemetry() {
    agent().disableStackTelemetry();
  }

  public void enableExceptionTelemetry() {
    agent().enableExceptionTelemetry();
  }

  public void disableExceptionTelemetry() {
    agent().disableExceptionTelemetry();
  }

  public void forceGc() {
    agent().forceGc();
  }

  public void advanceGeneration(String description) {
    agent().advanceGeneration(description == null ? "" : description);
  }

  // Probes

  /** Registers the probe classes with the agent in AUTO mode; returns an error text or null. */
  public String registerProbesByName(String[] classNames) {
    HashMap<String, ProbeActivityMode> modes = new HashMap<String, ProbeActivityMode>();
    for (String name : classNames) modes.put(name, ProbeActivityMode.AUTO);
    try {
      agent().setProbes(modes);
      return null;
    }
    catch (RuntimeException e) {
      return e.getMessage();
    }
  }

  /** Registers the probe classes under the names their class files define. */
  public String registerProbesByBytecode(byte[][] classes, boolean bootstrap, boolean retransform) {
    String[] names = new String[classes.length];
    for (int i = 0; i < classes.length; i++) names[i] = className(classes[i]);
    return registerProbesByName(names);
  }

  public void unregisterProbes(String[] classNames) {
    HashMap<String, ProbeActivityMode> modes = new HashMap<String, ProbeActivityMode>();
    for (String name : classNames) modes.put(name, ProbeActivityMode.OFF);
    agent().setProbes(modes);
  }

  /** modes[i] is the ProbeActivityMode ordinal for classNames[i]; returns an error text or null. */
  public String setProbeActivityModes(String[] classNames, int[] modes) {
    HashMap<String, ProbeActivityMode> map = new HashMap<String, ProbeActivityMode>();
    for (int i = 0; i < classNames.length; i++) {
      if (modes[i] < 0 || modes[i] >= ProbeActivityMode.values().length) return "invalid probe activity mode " + modes[i];
      map.put(classNames[i], ProbeActivityMode.values()[modes[i]]);
    }
    try {
      agent().setProbes(map);
      return null;
    }
    catch (RuntimeException e) {
      return e.getMessage();
    }
  }

  /** The class name a class file defines, read from its constant pool. */
  static String className(byte[] classFile) {
    java.nio.ByteBuffer in = java.nio.ByteBuffer.wrap(classFile);
    in.position(8);
    int count = in.getShort() & 0xFFFF;
    Object[] pool = new Object[count];
    for (int i = 1; i < count; i++) {
      int tag = in.get();
      switch (tag) {
        case 1: {
          byte[] bytes = new byte[in.getShort() & 0xFFFF];
          in.get(bytes);
          pool[i] = new String(bytes, StandardCharsets.UTF_8);
          break;
        }
        case 7: case 8: case 16: case 19: case 20:
          pool[i] = (int)(in.getShort() & 0xFFFF);
          break;
        case 15:
          in.position(in.position() + 3);
          break;
        case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
          in.position(in.position() + 4);
          break;
        case 5: case 6:
          in.position(in.position() + 8);
          i++;
          break;
        default:
          throw new IllegalArgumentException("bad class file constant tag " + tag);
      }
    }
    in.getShort();
    int thisClass = in.getShort() & 0xFFFF;
    return ((String)pool[(Integer)pool[thisClass]]).replace('/', '.');
  }

  private static final class ObjectId {
    final WeakReference<Object> myObject;
    final long myId;

    ObjectId(Object object, long id) {
      myObject = new WeakReference<Object>(object);
      myId = id;
    }
  }
}
