/*
 * Controls a profiler agent through a thin public facade over ControllerImpl, and also serves as a
 * command-line tool. Each instance method forwards to the single ControllerImpl built for one host
 * and port, adding null checks on arguments and results. The no-argument constructor targets the
 * loopback address and the port read by reflection from an agent class loaded in the current JVM.
 * main parses host, port and one command word, creates a Controller only for the command chosen,
 * makes the call and prints the outcome. The value from getStatus is decoded by the static is*
 * helpers, which defer to ProfilingModesExt.
 */
package com.alvero.api;

import com.alvero.ProfilerConfig;
import com.alvero.util.StringUtils;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;

public final class Controller {
    /**
     * These are the only values captureSnapshot accepts; each capture shortcut passes one of them,
     * and any other value is rejected with IllegalArgumentException.
     */
    public static final long SNAPSHOT_WITHOUT_HEAP = 0L;
    public static final long SNAPSHOT_WITH_HEAP = 1L;
    public static final long SNAPSHOT_HPROF = 17L;
    /**
     * Every public operation forwards to this one impl, which is built once for a fixed host and
     * port.
     */
    private final ControllerImpl myImpl;
    /**
     * Command words of the command-line tool; main matches the same text as inline literals, so
     * renaming a command here alone does not change what main accepts.
     */
    private static final String CMD_PRINT_STATUS = "status";
    private static final String CMD_PRINT_STATUS_OLD = "print-current-status";
    private static final String CMD_CAPTURE_PERFORMANCE_SNAPSHOT = "capture-performance-snapshot";
    private static final String CMD_CAPTURE_MEMORY_SNAPSHOT = "capture-memory-snapshot";
    private static final String CMD_CAPTURE_HPROF_SNAPSHOT = "capture-hprof-snapshot";
    private static final String CMD_START_CPU_SAMPLING = "start-cpu-sampling";
    private static final String CMD_START_CPU_TRACING = "start-cpu-tracing";
    private static final String CMD_START_CPU_CALL_COUNTING = "start-cpu-call-counting";
    /**
     * This is the only trailing option main accepts, and only after one of the three allocation
     * recording commands.
     */
    private static final String OPT_ALLOC_SAMPLED = "alloc-sampled";
    private static final String CMD_STOP_CPU_PROFILING = "stop-cpu-profiling";
    private static final String CMD_CLEAR_CPU_DATA = "clear-cpu-data";
    private static final String CMD_START_ALLOC_ALL = "start-alloc-recording-all";
    private static final String CMD_START_ALLOC_ADAPTIVE = "start-alloc-recording-adaptive";
    private static final String CMD_START_ALLOC_PREFIX = "start-alloc-recording=";
    private static final String CMD_STOP_ALLOC = "stop-alloc-recording";
    private static final String CMD_CLEAR_ALLOC_DATA = "clear-alloc-data";
    private static final String CMD_PRINT_ALLOC_OBJECT_COUNT = "print-alloc-object-count";
    private static final String CMD_PRINT_ALLOC_OBJECT_SIZE = "print-alloc-object-size";
    private static final String CMD_START_MONITOR_PROFILING = "start-monitor-profiling";
    private static final String CMD_STOP_MONITOR_PROFILING = "stop-monitor-profiling";
    private static final String CMD_CLEAR_MONITOR_DATA = "clear-monitor-data";
    private static final String CMD_ENABLE_STACK_TELEMETRY = "enable-stack-telemetry";
    private static final String CMD_DISABLE_STACK_TELEMETRY = "disable-stack-telemetry";
    private static final String CMD_FORCE_GC = "force-gc";
    private static final String CMD_CHARTS = "clear-charts";

    /**
     * Targets the agent loaded in this same JVM: the host comes from getLocalhost and the port
     * from getUsedPort, which throws when no agent port can be read.
     */
    public Controller() throws Exception {
        this(getLocalhost(), getUsedPort());
    }

    /**
     * On Java 7 or later the loopback address comes from InetAddress and may be in IPv6 form,
     * depending on system settings; earlier runtimes get the IPv4 literal.
     */
    private static String getLocalhost() {
        String host;
        if (ProfilerConfig.isJava7OrLater) {
            host = getLocalhostJava7();
            if (host != null) {
                return host;
            }
        } else {
            host = "127.0.0.1";
            if (host != null) {
                return host;
            }
        }

        throw new IllegalStateException("Method must not return null");
    }

    /**
     * This is called only after the version check in getLocalhost, because
     * InetAddress.getLoopbackAddress exists only from Java 7.
     */
    private static String getLocalhostJava7() {
        String hostAddress = InetAddress.getLoopbackAddress().getHostAddress();
        if (hostAddress == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return hostAddress;
        }
    }

    /**
     * Only host is checked; the port goes to ControllerImpl without validation.
     */
    public Controller(String host, int port) {
        if (host == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            this.myImpl = new ControllerImpl(host, port);
        }
    }

    /**
     * Session name, host, port and pid are all read from the impl, and the String getters turn a
     * null result into IllegalStateException.
     */
    public String getSessionName() {
        String sessionName = this.myImpl.getSessionName();
        if (sessionName == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return sessionName;
        }
    }

    public String getHost() {
        String host = this.myImpl.getHost();
        if (host == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return host;
        }
    }

    public int getPort() {
        return this.myImpl.getPort();
    }

    public int getPid() {
        return this.myImpl.getPid();
    }

    /**
     * A second spelling that returns exactly what getPid returns.
     */
    public int getPID() {
        return this.getPid();
    }

    // Reads the port of the agent loaded into this JVM; -1 means no agent is present.
    public static int getUsedPort() throws Exception {
        int port = -1;

        try {
            // Loads the agent class through the system class loader and reads its static ourPort
            // by reflection; any Throwable, such as a missing class or field or the unboxing of a
            // null, leaves port at -1.
            Class coreClass = ClassLoader.getSystemClassLoader().loadClass("com.alvero.runtime.Core");
            port = (Integer)coreClass.getDeclaredField("ourPort").get(null);
        } catch (Throwable ignored) {
        }

        // A missing agent and an agent that stored -1 both end here with the same message.
        if (port == -1) {
            throw new Exception("To profile application, you should run it with the profiler agent");
        } else {
            return port;
        }
    }

    public String captureSnapshot(long flags) {
        // Only the three SNAPSHOT_ values pass; for example, flags 2 fails all three comparisons,
        // and the message names this class so the caller can find the constants.
        if (flags != 0L && flags != 1L && flags != 17L) {
            throw new IllegalArgumentException("illegal snapshot flags value " + flags + "; use one of the " + this.getClass().getName() + ".SNAPSHOT_xxx constants");
        } else {
            // The three trailing nulls are passed as given, and the returned string is what main
            // prints as the captured snapshot.
            String snapshotPath = this.myImpl.captureSnapshot(flags, null, null, null);
            if (snapshotPath == null) {
                throw new IllegalStateException("Method must not return null");
            } else {
                return snapshotPath;
            }
        }
    }

    /**
     * The capture shortcuts map memory to SNAPSHOT_WITH_HEAP, performance to SNAPSHOT_WITHOUT_HEAP
     * and HPROF to SNAPSHOT_HPROF.
     */
    public String captureMemorySnapshot() {
        return this.captureSnapshot(1L);
    }

    public String capturePerformanceSnapshot() {
        return this.captureSnapshot(0L);
    }

    public String captureHPROFSnapshot() {
        return this.captureSnapshot(17L);
    }

    /**
     * The settings string is forwarded as given; main builds it with
     * ControllerImpl.composeAllocationRecordingSettings.
     */
    public void startAllocationRecording(String settings) {
        this.myImpl.startAllocationRecording(settings);
    }

    public void stopAllocationRecording() {
        this.myImpl.stopAllocationRecording();
    }

    public void clearAllocationData() {
        this.myImpl.clearAllocationData();
    }

    /**
     * The three CPU starters differ only in the mode value handed to startCpuProfiling, and call
     * counting also passes no settings string.
     */
    public void startCPUSampling(String settings) {
        this.myImpl.startCpuProfiling(4L, settings);
    }

    public void startCPUTracing(String settings) {
        this.myImpl.startCpuProfiling(12L, settings);
    }

    public void startCPUCallCounting() {
        this.myImpl.startCpuProfiling(4100L, null);
    }

    public void stopCPUProfiling() {
        this.myImpl.stopCpuProfiling();
    }

    public void clearCPUData() {
        this.myImpl.clearCpuData();
    }

    public void startMonitorProfiling() {
        this.myImpl.startMonitorProfiling();
    }

    public void stopMonitorProfiling() {
        this.myImpl.stopMonitorProfiling();
    }

    public void clearMonitorData() {
        this.myImpl.clearMonitorData();
    }

    public void enableStackTelemetry() {
        this.myImpl.enableStackTelemetry();
    }

    public void disableStackTelemetry() {
        this.myImpl.disableStackTelemetry();
    }

    public void enableExceptionTelemetry() {
        this.myImpl.enableExceptionTelemetry();
    }

    public void disableExceptionTelemetry() {
        this.myImpl.disableExceptionTelemetry();
    }

    public void clearExceptions() {
        this.myImpl.clearExceptions();
    }

    /**
     * A null array is rejected; the impl receives a fixed-size list view over the same array, not
     * a copy.
     */
    public void clearEventTables(String... tableNames) {
        if (tableNames == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            this.myImpl.clearEventTables(Arrays.asList(tableNames));
        }
    }

    /**
     * A null description is sent as an empty string, so the impl never receives null from this
     * method.
     */
    public void advanceGeneration(String description) {
        this.myImpl.advanceGeneration(description == null ? "" : description);
    }

    /**
     * Returns the impl's array unchanged; main ignores it and only reports that GC was forced.
     */
    public long[] forceGC() {
        return this.myImpl.forceGc();
    }

    /**
     * The returned value is what the static is* decoders below take, as main does when it prints
     * its status report.
     */
    public long getStatus() {
        return this.myImpl.getStatus();
    }

    /**
     * The trigger text and the enable flag go to the impl unchecked, while getTriggers rejects a
     * null answer.
     */
    public void setTriggers(String triggers, boolean enable) {
        this.myImpl.setTriggers(triggers, enable);
    }

    public String getTriggers() {
        String triggers = this.myImpl.getTriggers();
        if (triggers == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return triggers;
        }
    }

    /**
     * The impl's map is returned as a raw HashMap under the generic type, with no check on its
     * keys or values.
     */
    public HashMap<String, ProbeActivityMode> getProbeActivityModes() {
        HashMap probes = this.myImpl.getProbes();
        if (probes == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return probes;
        }
    }

    /**
     * Only the map reference is checked for null; its entries pass to the impl as given.
     */
    public void setProbeActivityModes(HashMap<String, ProbeActivityMode> modes) {
        if (modes == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            this.myImpl.setProbes(modes);
        }
    }

    public void clearCharts() {
        this.myImpl.clearCharts();
    }

    /**
     * These totals are read from the impl; main prints them for print-alloc-object-count and
     * print-alloc-object-size.
     */
    public long getTotalCreatedObjectCount() {
        return this.myImpl.getTotalCreatedObjectCount();
    }

    public long getTotalCreatedObjectSize() {
        return this.myImpl.getTotalCreatedObjectSize();
    }

    /**
     * Static decoders for a value from getStatus, each deferring to the check of the same name in
     * ProfilingModesExt; they need no Controller instance.
     */
    public static boolean isCPUProfiling(long status) {
        return ProfilingModesExt.isCpuProfiling(status);
    }

    public static boolean isCPUSampling(long status) {
        return ProfilingModesExt.isCpuSampling(status);
    }

    public static boolean isCPUTracing(long status) {
        return ProfilingModesExt.isCpuTracing(status);
    }

    public static boolean isCPUCallCounting(long status) {
        return ProfilingModesExt.isCpuCallCounting(status);
    }

    public static boolean isMonitorProfiling(long status) {
        return ProfilingModesExt.isMonitorProfiling(status);
    }

    public static boolean isAllocationRecording(long status) {
        return ProfilingModesExt.isAllocationRecording(status);
    }

    public static boolean isStackTelemetry(long status) {
        return ProfilingModesExt.isStackTelemetry(status);
    }

    public static boolean isExceptionTelemetry(long status) {
        return ProfilingModesExt.isExceptionTelemetry(status);
    }

    public static boolean isDeadlockDetected(long status) {
        return ProfilingModesExt.isDeadlockDetected(status);
    }

    /**
     * Usage text printed for every argument error; main also accepts print-current-status, which
     * this text does not list.
     */
    private static void printHelp() {
        System.out.println("AlveRo Java Profiler 2019.1-b117 command line tools\n\nUsage: java -jar yjp-controller-api-redist.jar <host> <port> <command>\n\nwhere <command> is one of:\n\nstatus\ncapture-memory-snapshot\ncapture-hprof-snapshot\ncapture-performance-snapshot\nstart-cpu-sampling\nstart-cpu-tracing\nstart-cpu-call-counting\nstop-cpu-profiling\nclear-cpu-data\nstart-alloc-recording-all [alloc-sampled] \n  // record all objects\nstart-alloc-recording-adaptive [alloc-sampled] \n  // record all objects with size >= 4 KB, and only each 10th smaller object\nstart-alloc-recording=<N>,<B> [alloc-sampled] \n  // record all objects with size >= <B> bytes, and only each <N>-th smaller object\nstop-alloc-recording\nclear-alloc-data\nprint-alloc-object-count\n  // get total count of all objects created during object allocation recording\nprint-alloc-object-size\n  // get total size in bytes of all objects created during object allocation recording in full mode\nstart-monitor-profiling\nstop-monitor-profiling\nclear-monitor-data\nenable-stack-telemetry\ndisable-stack-telemetry\nforce-gc\nclear-charts\n\nExamples:\njava -jar yjp-controller-api-redist.jar localhost 10001 capture-memory-snapshot\njava -jar yjp-controller-api-redist.jar localhost 10001 start-cpu-sampling\n");
    }

    public static void main(String[] args) {
        // Fewer than three arguments only prints help and contacts no agent.
        if (args == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (args.length < 3) {
            printHelp();
        } else {
            String host = args[0];
            String portString = args[1];
            // Only the command is lower-cased, so command words match without regard to case while
            // host and port are used as typed.
            String command = args[2].toLowerCase();
            int port = -1;

            // Index of the first optional word, which comes right after host, port and command.
            byte firstOption;
            try {
                port = Integer.parseInt(portString);
                firstOption = 3;
            } catch (Exception e) {
                // A port that does not parse prints an error and help, and main returns before any
                // Controller is made.
                System.out.println("Error: invalid port number specified: " + portString);
                printHelp();
                return;
            }

            boolean sampled = false;

            // Extra arguments are accepted only as "alloc-sampled" after an allocation recording command.
            int index;
            for(index = firstOption; index < args.length; ++index) {
                String option = args[index];
                // For example, "start-cpu-sampling alloc-sampled" and "start-alloc-recording-all
                // extra" both print help and return without contacting the agent.
                if ((!"start-alloc-recording-all".equals(command) && !"start-alloc-recording-adaptive".equals(command) && !command.startsWith("start-alloc-recording=")) || !"alloc-sampled".equals(option)) {
                    printHelp();
                    return;
                }

                // Repeating alloc-sampled does no harm, because it only sets the flag again.
                sampled = true;
            }

            String text;
            Controller controller;
            // Each branch builds its own Controller, so one exists only for the chosen command;
            // exceptions from the impl are not caught and propagate out of main.
            if ("capture-memory-snapshot".equals(command)) {
                controller = new Controller(host, port);
                text = controller.captureMemorySnapshot();
                System.out.println("Snapshot captured: " + text);
            } else if ("capture-hprof-snapshot".equals(command)) {
                controller = new Controller(host, port);
                text = controller.captureHPROFSnapshot();
                System.out.println("Snapshot captured: " + text);
            } else if ("capture-performance-snapshot".equals(command)) {
                controller = new Controller(host, port);
                text = controller.capturePerformanceSnapshot();
                System.out.println("Snapshot captured: " + text);
            } else if ("start-cpu-sampling".equals(command)) {
                controller = new Controller(host, port);
                controller.startCPUSampling(null);
                System.out.println("CPU sampling started");
            } else if ("start-cpu-tracing".equals(command)) {
                controller = new Controller(host, port);
                controller.startCPUTracing(null);
                System.out.println("CPU tracing started");
            } else if ("start-cpu-call-counting".equals(command)) {
                controller = new Controller(host, port);
                controller.startCPUCallCounting();
                System.out.println("Call counting started");
            } else if ("stop-cpu-profiling".equals(command)) {
                controller = new Controller(host, port);
                controller.stopCPUProfiling();
                System.out.println("CPU profiling stopped");
            } else if ("clear-cpu-data".equals(command)) {
                controller = new Controller(host, port);
                controller.clearCPUData();
                System.out.println("CPU profiling data cleared");
            } else if ("start-alloc-recording-all".equals(command)) {
                controller = new Controller(host, port);
                // composeAllocationRecordingSettings takes the size limit first and then
                // record-each; both are 1 here, which matches the record-all message.
                controller.startAllocationRecording(ControllerImpl.composeAllocationRecordingSettings(1, 1, sampled));
                System.out.println("Allocation recording started (record all)");
            } else if ("start-alloc-recording-adaptive".equals(command)) {
                controller = new Controller(host, port);
                // 4096 and 10 equal DEFAULT_SIZE_LIMIT and DEFAULT_RECORD_EACH in
                // AllocationRecordingSettings, written here as literals in size-limit-first order.
                controller.startAllocationRecording(ControllerImpl.composeAllocationRecordingSettings(4096, 10, sampled));
                System.out.println("Allocation recording started (recordEach=10, sizeLimit=4096");
            } else {
                if (command.startsWith("start-alloc-recording=")) {
                    // For example, "start-alloc-recording=5,1024" leaves "5,1024", which splits
                    // into recordEach 5 and sizeLimit 1024 and is passed as (1024, 5, sampled).
                    text = StringUtils.removePrefix(command, "start-alloc-recording=");
                    String[] parts = text.split(",");
                    // If there are not exactly two comma-separated parts, or parseIntOrNull
                    // returns null for a part, a null results here and leads to the error below.
                    Integer recordEach = parts.length == 2 ? StringUtils.parseIntOrNull(parts[0]) : null;
                    Integer sizeLimit = parts.length == 2 ? StringUtils.parseIntOrNull(parts[1]) : null;
                    if (recordEach != null && sizeLimit != null) {
                        Controller allocController = new Controller(host, port);
                        allocController.startAllocationRecording(ControllerImpl.composeAllocationRecordingSettings(sizeLimit, recordEach, sampled));
                        System.out.println("Allocation recording started (recordEach=" + recordEach + ", sizeLimit=" + sizeLimit + ")");
                        // Returns at once because this branch sits outside the else-if chain that
                        // follows.
                        return;
                    }

                    System.out.println("Error: invalid parameters of start-alloc-recording=");
                    printHelp();
                    return;
                }

                if ("stop-alloc-recording".equals(command)) {
                    controller = new Controller(host, port);
                    controller.stopAllocationRecording();
                    System.out.println("Allocation recording stopped");
                } else if ("clear-alloc-data".equals(command)) {
                    controller = new Controller(host, port);
                    controller.clearAllocationData();
                    System.out.println("Allocation data cleared");
                } else if ("print-alloc-object-count".equals(command)) {
                    controller = new Controller(host, port);
                    System.out.println(controller.getTotalCreatedObjectCount());
                } else if ("print-alloc-object-size".equals(command)) {
                    controller = new Controller(host, port);
                    System.out.println(controller.getTotalCreatedObjectSize());
                } else if ("start-monitor-profiling".equals(command)) {
                    controller = new Controller(host, port);
                    controller.startMonitorProfiling();
                    System.out.println("Monitor profiling started");
                } else if ("stop-monitor-profiling".equals(command)) {
                    controller = new Controller(host, port);
                    controller.stopMonitorProfiling();
                    System.out.println("Monitor profiling stopped");
                } else if ("clear-monitor-data".equals(command)) {
                    controller = new Controller(host, port);
                    controller.clearMonitorData();
                    System.out.println("Monitor data cleared");
                } else if ("force-gc".equals(command)) {
                    controller = new Controller(host, port);
                    controller.forceGC();
                    System.out.println("GC forced");
                } else if ("enable-stack-telemetry".equals(command)) {
                    controller = new Controller(host, port);
                    controller.enableStackTelemetry();
                    System.out.println("Stack telemetry enabled");
                } else if ("disable-stack-telemetry".equals(command)) {
                    controller = new Controller(host, port);
                    controller.disableStackTelemetry();
                    System.out.println("Stack telemetry disabled");
                } else if ("clear-charts".equals(command)) {
                    controller = new Controller(host, port);
                    controller.clearCharts();
                    System.out.println("Telemetry charts cleared");
                } else {
                    long status;
                    // Both status and print-current-status lead to the report, and any other
                    // unknown word prints help.
                    if (!"status".equals(command) && !"print-current-status".equals(command)) {
                        printHelp();
                    } else {
                        controller = new Controller(host, port);
                        // The connection details are printed from the impl's values before the
                        // mode lines.
                        System.out.println("Host: " + controller.getHost());
                        System.out.println("Agent port: " + controller.getPort());
                        System.out.println("PID: " + controller.getPid());
                        System.out.println("Session name: " + controller.getSessionName());
                        System.out.println();
                        // Status is read once, so every line of the report decodes the same value.
                        status = controller.getStatus();
                        if (isAllocationRecording(status)) {
                            System.out.println("Allocation recording: on");
                        } else {
                            System.out.println("Allocation recording: off");
                        }

                        // CPU modes are tested in the order tracing, sampling, call counting, so
                        // if the status satisfies several checks only the first is reported.
                        if (isCPUTracing(status)) {
                            System.out.println("CPU profiling: on (tracing)");
                        } else if (isCPUSampling(status)) {
                            System.out.println("CPU profiling: on (sampling)");
                        } else if (isCPUCallCounting(status)) {
                            System.out.println("CPU profiling: on (call counting)");
                        } else {
                            System.out.println("CPU profiling: off");
                        }

                        if (isMonitorProfiling(status)) {
                            System.out.println("Monitor profiling: on");
                        } else {
                            System.out.println("Monitor profiling: off");
                        }

                        if (isStackTelemetry(status)) {
                            System.out.println("Stack telemetry: on");
                        } else {
                            System.out.println("Stack telemetry: off");
                        }

                        if (isExceptionTelemetry(status)) {
                            System.out.println("Exception telemetry: on");
                        } else {
                            System.out.println("Exception telemetry: off");
                        }

                        // Deadlock is reported as true or false, not as on or off like the other
                        // status lines.
                        String deadlockLine = "Deadlock detected: ";
                        if (isDeadlockDetected(status)) {
                            deadlockLine = deadlockLine + "true";
                        } else {
                            deadlockLine = deadlockLine + "false";
                        }

                        System.out.println(deadlockLine);
                    }
                }
            }
        }
    }
}
