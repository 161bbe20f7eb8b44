/*
 * Java side of the native agent library. loadNativeLibrary loads it from AgentLocator's path for
 * the JVM's bitness, and the static initializer calls it so the library is in place before any
 * native method here runs. The remaining members are native entry points for host identity,
 * process queries, per-object data storage, Windows registry access and logging. getSessionName
 * and runAsAdministrator wrap two of them with null and shape checks.
 */
package com.alvero;

import com.alvero.setup.AgentLocator;
import com.alvero.util.UnexpectedValueException;

public final class Natives {
    /**
     * Tri-state: null before any attempt, true once loaded, false after a failed attempt. False is
     * kept, so a failed load is never retried.
     */
    private static Boolean libraryLoaded;

    public static void loadNativeLibrary() {
        if (libraryLoaded != null && libraryLoaded) {
            return;
        }

        Throwable e = null;
        // Only the first attempt calls System.load. Throwable is caught, so an
        // UnsatisfiedLinkError also ends up in the exception below.
        if (libraryLoaded == null) {
            try {
                // The path depends on whether the running JVM is 64-bit, as AgentLocator reports.
                System.load(AgentLocator.getAgentPath(AgentLocator.is64BitJvm()));
                libraryLoaded = true;
            }
            catch (Throwable t) {
                libraryLoaded = false;
                e = t;
            }
        }

        // On the first failure, e carries the load error as the cause. Every later call finds
        // false, skips loading and throws with a null cause.
        if (!libraryLoaded) {
            // The message repeats the agent path and tells API users to take the jar from the
            // installation's lib directory rather than from a copy placed elsewhere.
            String errorMessage = "Cannot load " + AgentLocator.getAgentPath(AgentLocator.is64BitJvm());
            errorMessage += "\nIf you are using the profiler API, make sure you add to the CLASSPATH the acme.jar from"
                + " entire Acme Java Profiler installation (<profiler directory>/lib/acme.jar), "
                + "but not a copy of acme.jar placed to arbitrary directory.\n";
            throw new RuntimeException(errorMessage, e);
        }
    }

    static {
        // Runs when the class is first initialized. A failure here surfaces as
        // ExceptionInInitializerError, and later uses of the class as NoClassDefFoundError.
        loadNativeLibrary();
    }

    /**
     * Static synchronized natives share the Natives.class monitor, so calls to them run one at a
     * time; the unsynchronized natives are not serialized by it.
     */
    public static synchronized native String getHostId();

    public static synchronized native String getHostName();

    public static synchronized native boolean matchHostId(String hostId, boolean isVerifyLicense);

    public static native String getEvalID();

    public static native int tryToken(String token);

    public static native boolean is64BitMachine();

    public static native String validateStartupOptions(String optionsLine);

    public static final int PROCESS_TYPE_1 = 1;
    public static final int PROCESS_TYPE_2 = 2;
    public static final int PROCESS_TYPE_3 = 3;

    public static native int getProcessType(int pid);

    public static native String getProcessOwner(int pid);

    public static native void createMutex();

    public static synchronized native int[] fillMarked(int mode);

    public static synchronized native String getSessionNameFromMarker(int pid);

    public static synchronized native String getSessionNameByCommandLine(int pid);

    /**
     * The marker name wins when it is non-null and non-empty; otherwise the command-line name is
     * returned, even if it is empty. Example: marker "" and command line "app" gives "app"; both
     * null throws IllegalStateException.
     */
    public static String getSessionName(int pid) {
        String res = getSessionNameFromMarker(pid);
        if (res != null && !res.isEmpty()) {
            return res;
        }

        res = getSessionNameByCommandLine(pid);

        if (res != null) {
            return res;
        }

        throw new IllegalStateException("Method must not return null");
    }

    public static synchronized native String getProcessPathByPid(int pid);

    public static native String getCommandLineByPid(int pid);

    public static native int[] getSpecialJavaPids();

    public static native boolean isLivePid(int pid);

    public static native String getDefaultTaDir();

    public static native int getPid();

    public static native int getFreePort(int startPort, int endPort);

    public static native void f0m(long env, int[] priorityClasses, int[] sortedRefs, int[] roots);

    public static native void f0o(long env, int[] priorityClasses, int rootsSize, int sortedObjectsSize, int[] sortedRefs, int[] roots);

    public static native void f(long env, int[] priorityClasses, int[] sortedRefs);

    public static native void fStrong(long env, int[] priorityClasses, int[] sortedRefs, int[] classesWithFinalizers, int maxDepth, int optimizedMarks);

    public static native void calculateDepthToGcRoot(long env, int[] roots);

    public static native long createDatabaseImpl(String dir);

    public static native void deleteDatabaseImpl(long env);

    public static native String getStorageStatisticsImpl(long env);

    public static native long createStorage(String fileName, int commitIntervalMillis);

    public static native void deleteStorage(long env);

    public static native void setAllocatorImpl(long env, int objectId, int allocatorFrameId, int allocatorTrn, long allocationTimestampMillis);

    public static native int getGenerationImpl(long env, int objectId);

    public static native void setGenerations(long env, int[] objectIds, int[] generations, int count);

    public static native int getDepthToGcRootImpl(long env, int objectId);

    public static native int getRefCountImpl(long env, int objectId);

    public static native void setNewRefCount(long env, int objectId, int refCount);

    public static native int getRefImpl(long env, int objectId, int refsIndex);

    public static native void setRefImpl(long env, int objectId, int refIndex, int state);

    public static native void setRefs(long env, int[] objectId, int[] offsets, int[] longs, int count);

    public static native long getPrimitiveDataPositionImpl(long env, int objectId);

    public static native void setPrimitiveDataPositions(long env, int[] objectIds, long[] pos, int count);

    public static native long getOIDImpl(long env, int objectId);

    public static native void setOIDs(long env, int[] objectIds, long[] v, int count);

    public static native int getCRC32(long env, int objectId);

    public static native void setCRC32(long env, int[] objectId, int[] v, int count);

    public static native int getAllocatorFrameImpl(long env, int objectId);

    public static native int getAllocatorTrnImpl(long env, int objectId);

    public static native long getAllocatorTimestampMs(long env, int objectId);

    public static native int getArrayLengthImpl(long env, int objectId);

    public static native void setArrayLengths(long env, int[] objectIds, int[] v, int size);

    public static native void computeDominatorsImpl(String heapPath, String cacheDir, String threadName, Runnable cancellationTokenCheck, long tree, int[] outDominators, int[] insertRefsIndex);

    public static native int getDominatorImpl(long env, int objectId);

    public static native void readLongArrayFromFile(String fileName, long[] output);

    public static native boolean matches(String text, String pattern);

    public static native String validateMethodPattern(String pattern);

    public static native String getWinRegStringValue(int rootKey, String keyPath, String valueName, boolean isWindows);

    public static native void setWinRegStringValue(String keyPath, String valueName, String s, boolean isWindows);

    public static native int getWinRegIntValue(String keyPath, String valueName, boolean isWindows);

    public static native void setWinRegIntValue(String keyPath, String valueName, int dword, boolean isWindows);

    public static native int createWinRegKey(String keyPath, boolean isWindows);

    public static native void deleteWinRegValue(String keyPath, String valueName, boolean isWindows);

    public static native void messageToLogFile(String msg);

    public static native byte[] retransformClass(String className, byte[] bytes);

    public static native String decipherAM(byte[] bytes, boolean isVerbose);

    public static native boolean isAdministrator();

    /**
     * Rejects a null path or args, then unwraps the native result. Null stays null, a one-element
     * array {4242} returns 4242, and any other length, such as an empty array, throws
     * UnexpectedValueException carrying that length.
     */
    public static Integer runAsAdministrator(String path, String args, boolean isDebug, boolean isNotScreen) {
        if (path == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (args == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        int[] pids = runAsAdministratorImpl(path, args, isDebug, isNotScreen);
        if (pids == null) {
            return null;
        }
        if (pids.length != 1) {
            throw new UnexpectedValueException(pids.length);
        }
        return pids[0];
    }

    private static native int[] runAsAdministratorImpl(String path, String args, boolean isDebug, boolean isNotScreen);

    public static native String getLogFilePath();

    public static native long getOtherProcessCpuTimeNs(int pid);

    public static native long getTimeNsForTracing();

    public static native long getSystemPhysicalMemorySize();

    public static native String getPlatform();

    public static native int dc(String firstArg, String secondArg, String thirdArg, String fourthArg);

    public static native int getProcessID(long processHandle);
}
