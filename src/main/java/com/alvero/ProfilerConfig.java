/*
 * Read-only settings computed once at class initialization: feature flags from yk.* system
 * properties, and a home directory from ALVERO_HOME or user.home with the profiler's paths under
 * it. It also holds OS, architecture and Java version tests, plus constant names, titles, ports,
 * property keys and numbers. Every field is static final, so values reflect the properties and
 * environment at first use of the class; later System.setProperty calls do not change them.
 * Initializers run in source order, which the home-directory block relies on.
 */
package com.alvero;

import java.io.File;
import java.nio.charset.Charset;

public final class ProfilerConfig {
    /**
     * Each flag is true only for the exact, case-sensitive value "true". Unset properties default
     * to "" and give false, so -Dyk.clr=TRUE leaves clrEnabled false.
     */
    public static final boolean clrEnabled = "true".equals(System.getProperty("yk.clr", ""));

    public static final boolean ymEnabled = "true".equals(System.getProperty("yk.ym", ""));

    /**
     * True only when neither yk.clr nor yk.ym turned on an alternate mode.
     */
    public static final boolean standardMode = !ProfilerConfig.clrEnabled && !ProfilerConfig.ymEnabled;

    public static final boolean eapEnabled = "true".equals(System.getProperty("yk.eap", ""));

    /** Internal runs (yk.internal) check for nulls where release runs trust the callers. */
    public static final boolean checkNulls = "true".equals(System.getProperty("yk.internal", ""));

    public static final String SNAPSHOT_EXTENSION = ".snapshot";
    public static final String HPROF_EXTENSION = ".hprof";
    public static final String INDEX_EXTENSION = ".index";
    public static final String LOG_EXTENSION = ".log";

    public static final File alveroHomeDir;
    /**
     * Unlike alveroHomeDir, always taken from user.home, ignoring ALVERO_HOME.
     */
    public static final File userHomeDir = new File(System.getProperty("user.home"));

    static {
        // Static initializers run in textual order, so this block must stay above the File fields
        // that read alveroHomeDir.
        String alveroHome = null;
        try {
            // getenv can throw SecurityException under a security manager. Any Throwable is
            // swallowed, so the user.home fallback below still applies.
            alveroHome = System.getenv("ALVERO_HOME");
        } catch (Throwable igno) {
        }
        // An unset ALVERO_HOME and an empty one both fall back to user.home. ALVERO_HOME="/opt/p"
        // gives alveroHomeDir "/opt/p" and snapshotsDir "/opt/p/Snapshots".
        if (alveroHome == null || alveroHome.isEmpty()) {
            alveroHome = System.getProperty("user.home");
        }
        alveroHomeDir = new File(alveroHome);
    }

    /**
     * All paths below hang off alveroHomeDir. With no ALVERO_HOME and user.home "/home/u",
     * configFile is "/home/u/.yjp/config".
     */
    public static final File snapshotsDir = new File(ProfilerConfig.alveroHomeDir, "Snapshots");
    public static final File yjpDir = new File(ProfilerConfig.alveroHomeDir, ".yjp");
    public static final File configFile = new File(ProfilerConfig.yjpDir, "config");
    public static final File tracingFile = new File(ProfilerConfig.yjpDir, "tracing.txt");
    public static final File samplingFile = new File(ProfilerConfig.yjpDir, "sampling.txt");
    public static final File snapshotDirFile = new File(ProfilerConfig.yjpDir, "snapshotdir.txt");
    public static final File repositoriesDir = new File(ProfilerConfig.yjpDir, "repositories");

    public static final String osName = System.getProperty("os.name");
    /**
     * Prefix tests on the lower-cased os.name: "Windows 10" sets isWindows and "Mac OS X" sets
     * isMacOs; an unlisted name leaves all seven OS flags false.
     */
    public static final boolean isWindows = ProfilerConfig.osName.toLowerCase().startsWith("windows");
    public static final boolean isLinux = ProfilerConfig.osName.toLowerCase().startsWith("linux");
    public static final boolean isSunOs = ProfilerConfig.osName.toLowerCase().startsWith("sunos");
    public static final boolean isMacOs = ProfilerConfig.osName.toLowerCase().startsWith("mac os x");
    public static final boolean isFreeBsd = ProfilerConfig.osName.toLowerCase().startsWith("freebsd");
    public static final boolean isHpUx = ProfilerConfig.osName.toLowerCase().startsWith("hp-ux");
    public static final boolean isAix = ProfilerConfig.osName.toLowerCase().startsWith("aix");

    /**
     * os.arch defaults to "", so the tests below never see null. The amd64, arm and aarch64 tests
     * need exact matches.
     */
    public static final String osArch = System.getProperty("os.arch", "");
    public static final boolean isAmd64 = "amd64".equals(ProfilerConfig.osArch);
    public static final boolean isArm = "arm".equals(ProfilerConfig.osArch);
    public static final boolean isAarch64 = "aarch64".equals(ProfilerConfig.osArch);
    public static final boolean isPpc64le = ProfilerConfig.osArch.contains("ppc64le");
    /**
     * A substring test, so "ppc64le" sets both isPpc64le and isPpc.
     */
    public static final boolean isPpc = ProfilerConfig.osArch.contains("ppc");

    public static final String javaVersion = System.getProperty("java.version");
    /**
     * Lexicographic String comparison, not numeric. "1.8.0_202" against "1.7" compares '8' to '7'
     * and is positive. "11.0.2" against "1.7" compares '1' to '.' at index 1 and is also positive,
     * so newer version strings pass.
     */
    public static final boolean isJava7OrLater = ProfilerConfig.javaVersion.compareTo("1.7") >= 0;
    public static final boolean isJava8OrLater = ProfilerConfig.javaVersion.compareTo("1.8") >= 0;
    public static final boolean isJava8 = ProfilerConfig.javaVersion.startsWith("1.8");
    /**
     * Removes only the 1.8 prefix from isJava8OrLater, so "9" and "11.0.2" give true and
     * "1.8.0_202" gives false.
     */
    public static final boolean isJava9OrLater = ProfilerConfig.isJava8OrLater && !ProfilerConfig.javaVersion.startsWith("1.8");
    /**
     * True when the first two characters are digits: "11.0.2" yes, "1.8.0" no because of the dot,
     * and "9" no because it has one character.
     */
    public static final boolean isVersionNumeric = ProfilerConfig.javaVersion.length() >= 2 && Character.isDigit(ProfilerConfig.javaVersion.charAt(0)) && Character.isDigit(ProfilerConfig.javaVersion.charAt(1));

    /**
     * Chosen by the OS flag rather than read from the line.separator property.
     */
    public static final String lineSeparator = ProfilerConfig.isWindows ? "\r\n" : "\n";

    public static final String JAVA_VERSION_PROPERTY = "java.version";
    public static final String JAVA_VENDOR_PROPERTY = "java.vendor";

    public static final String PRODUCT_NAME = "Acme Java Profiler";
    public static final String PRODUCT_VERSION_BUILD = PRODUCT_NAME + " " + "2019.1" + "-b" + "117";
    public static final String PRODUCT_VERSION = PRODUCT_NAME + " " + "2019.1";
    /**
     * The same string as PRODUCT_VERSION_BUILD; the three dialog titles below also embed that
     * build suffix.
     */
    public static final String PRODUCT_FULL_VERSION = PRODUCT_VERSION_BUILD;

    public static final String ERROR_TITLE = "Error - " + PRODUCT_VERSION_BUILD;
    public static final String WARNING_TITLE = "Warning - " + PRODUCT_VERSION_BUILD;
    public static final String INTERNAL_ERROR_TITLE = "Internal Error - " + PRODUCT_VERSION_BUILD;

    public static final int MIN_PORT = 10001;
    public static final int MAX_PORT = 10010;
    /**
     * Evaluates to "10001-10010".
     */
    public static final String PORT_RANGE = ProfilerConfig.MIN_PORT + "-" + ProfilerConfig.MAX_PORT;

    public static final String YJP_MARKER = "$$YJP$$";

    /**
     * Covers only macOS, SunOS and HP-UX; FreeBSD and AIX are not included.
     */
    public static final boolean isNonLinuxUnix = ProfilerConfig.isMacOs || ProfilerConfig.isSunOs || ProfilerConfig.isHpUx;

    /**
     * UTF-8 is a charset every Java platform must support, so forName does not fail here.
     */
    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    public static final String BUILD_TIMESTAMP = "201904191019";


    public static final String JAVA_VM_NAME_PROPERTY = "java.vm.name";

    /**
     * Case-sensitive substring tests on java.vm.vendor, which defaults to "" when unset.
     */
    public static final boolean isIbmJvm = System.getProperty("java.vm.vendor", "").contains("IBM") || System.getProperty("java.vm.vendor", "").contains("OpenJ9");


    public static final String JAVA_VM_VERSION_PROPERTY = "java.vm.version";
    public static final String JAVA_VM_VENDOR_PROPERTY = "java.vm.vendor";
    public static final String INPUT_ARGUMENTS_PROPERTY = "yjp.input.arguments";
    public static final String CLASS_PATH_PROPERTY = "java.class.path";
    public static final String LIBRARY_PATH_PROPERTY = "java.library.path";
    public static final String BOOT_CLASS_PATH_PROPERTY = "yjp.boot.class.path";
    public static final String CLR_VERSION_PROPERTY = "yjp.clr.version";
    public static final String SILVERLIGHT_VERSION_PROPERTY = "yjp.silverlight.version";
    public static final String COMMAND_LINE_PROPERTY = "yjp.command.line";
    public static final String OS_NAME_PROPERTY = "os.name";
    public static final String OS_NAME_YJP_PROPERTY = "os.name.yjp";
    public static final String OS_ARCH_PROPERTY = "os.arch";
    public static final String OS_VERSION_PROPERTY = "os.version";
    public static final String OS_VERSION_YJP_PROPERTY = "os.version.yjp";
    public static final String VM_START_TIME_PROPERTY = "yjp.vm.starttime";
    public static final String COLLECTOR_NAME_PREFIX = "collector.name.";
    public static final String MEM_POOL_NAME_PREFIX = "mem.pool.name.";
    public static final String MEM_POOL_TYPE_PREFIX = "mem.pool.type.";
    public static final String MEM_POOL_COUNT_KEY = "mem.pool.count";

    public static final String TELEC_MEM_POOL_INIT_PREFIX = "telec.mem.pool.init.";
    public static final String TELEC_MEM_POOL_MAX_PREFIX = "telec.mem.pool.max.";

    public static final int FORMAT_VERSION = 20180925;

    /**
     * Each FLAG_BIT value is a distinct power of two, so they can be OR-ed into one long and
     * tested with &; for example, FLAG_BIT_8 | FLAG_BIT_32 is 40.
     */
    public static final long FLAG_BIT_1 = 1;
    public static final long FLAG_BIT_8 = 8;
    public static final long FLAG_BIT_16 = 16;
    public static final long FLAG_BIT_32 = 32;
    public static final long FLAG_BIT_512 = 512;
    public static final long FLAG_BIT_4096 = 4096;
    public static final long FLAG_BIT_8192 = 8192;
    public static final long FLAG_BIT_16384 = 16384;
    public static final long FLAG_BIT_32768 = 32768L;
    public static final int KIND_1 = 1;
    public static final int KIND_128 = 128;
    public static final int KIND_0 = 0;
    /**
     * KIND_ONE and KIND_1 hold the same value, 1.
     */
    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;
    public static final int KIND_THREE = 3;
    public static final int KIND_FOUR = 4;
    public static final int KIND_FIVE = 5;

    public static final String UPTIME_NS_KEY = "uptime_ns";
    public static final String UPTIME_END_NS_KEY = "uptime_ns.end";
    public static final String EXCEPTION_STR_KEY = "exception_str";
    public static final String THREAD_KEY = "thread";
    public static final String FRAME_KEY = "frame";
    public static final String RESOURCE_OBJECT_ID_KEY = "resource_object_id";
    public static final String CLASS_KEY = "Class";

    public static final int SIZE_20 = 20;
    public static final int SIZE_32 = 32;
    public static final int SIZE_128 = 128;

    /**
     * NANOS_PER_SECOND equals NANOS_PER_MILLI times MILLIS_PER_SECOND. For example, 2500 ms times
     * NANOS_PER_MILLI is 2 500 000 000 ns, which needs the long type.
     */
    public static final long NANOS_PER_SECOND = 1000000000;
    public static final long NANOS_PER_MILLI = 1000000;
    public static final long MILLIS_PER_SECOND = 1000;

    public static final long VALUE_100 = 100;
    /**
     * A binary megabyte: 1 048 576 bytes.
     */
    public static final int ONE_MEGABYTE = 1024 * 1024;

    public static final boolean DEFAULT_ENABLED = true;

    public static final int DEFAULT_INT = 0;

    public static final int SENTINEL_MINUS_TWO = -2;
    public static final int SENTINEL_MINUS_ONE = -1;

    public static final int ZERO_VALUE = 0;
    public static final int ONE_VALUE = 1;
    public static final float THRESHOLD_FRACTION = 0.03F;
    public static final String ALL_KEY = "all";
    public static final String LOCALHOST_NAME = "localhost";
}
