/*
 * Holds process-wide constants, most computed once during class initialization from system
 * properties and the environment: home and settings locations, OS, architecture and Java-version
 * flags, product names and dialog titles, property keys, snapshot flag bits, column type codes,
 * table ID ranges and unit conversions. Static fields initialize in textual order, so a field that
 * reads another (LINE_SEPARATOR from OS_WINDOWS, DEFAULT_PORTS from the port bounds) must stay
 * below it. All fields are final, so changing a system property after the class has loaded has no
 * effect on them.
 */
package com.alvero;

import java.io.File;
import java.nio.charset.Charset;

public final class Constants {

  /**
   * Only the exact string "true" sets the flag; "TRUE", "yes" or an unset property give false,
   * because the "" default never equals "true".
   */
  public static final boolean Y_YNP = "true".equals(System.getProperty("yk.clr", ""));
  public static final boolean Y_YM = "true".equals(System.getProperty("yk.ym", ""));
  /**
   * True only when neither yk.clr nor yk.ym is "true"; for example -Dyk.ym=true makes it false. It
   * reads the two flags above, which are already set because they come first in the file.
   */
  public static final boolean Y_YJP = !Y_YNP && !Y_YM;
  public static final boolean EAP = "true".equals(System.getProperty("yk.eap", ""));

  // File types
  public static final String SNAPSHOT_FILE_EXTENSION = ".snapshot";
  public static final String HPROF_FILE_EXTENSION = ".hprof";
  public static final String SNAPSHOT_INDEX_POSTFIX = ".index";
  public static final String LOG_FILE_EXTENSION = ".log";

  /**
   * Always the raw user.home, even when USER_HOME is taken from ALVERO_HOME.
   */
  public static final File USER_HOME_RAW = new File(System.getProperty("user.home"));
  /**
   * These final fields are left unassigned here and get their single assignment in the static
   * block below.
   */
  public static final File USER_HOME;
  public static final File SNAPSHOT_DIR;
  public static final File APP_SETTINGS_DIR;
  public static final File CONFIG_DIR;
  public static final File TRACING_SETTINGS_FILE;
  public static final File SAMPLING_SETTINGS_FILE;
  public static final File PREFERRED_SNAPSHOT_DIR_FILE;
  public static final File YM_REPOSITORIES_DIR;

  static {
    String homeDirPath = null;
    try {
      // Reading the environment can throw, for example a SecurityException; any Throwable is
      // swallowed so the lookup falls back to user.home instead of failing class initialization.
      homeDirPath = System.getenv("ALVERO_HOME");
    } catch (Throwable ignored) {
    }
    // An empty ALVERO_HOME counts as unset.
    if (homeDirPath == null || homeDirPath.isEmpty()) {
      homeDirPath = System.getProperty("user.home");
    }
    USER_HOME = new File(homeDirPath);
    // Every derived path hangs off USER_HOME, so ALVERO_HOME=/opt/x moves snapshots to
    // /opt/x/Snapshots and settings to /opt/x/.yjp. Only File objects are built; nothing is
    // created on disk.
    SNAPSHOT_DIR = new File(USER_HOME, "Snapshots");
    APP_SETTINGS_DIR = new File(USER_HOME, ".yjp");
    CONFIG_DIR = new File(APP_SETTINGS_DIR, "config");
    TRACING_SETTINGS_FILE = new File(APP_SETTINGS_DIR, "tracing.txt");
    SAMPLING_SETTINGS_FILE = new File(APP_SETTINGS_DIR, "sampling.txt");
    PREFERRED_SNAPSHOT_DIR_FILE = new File(APP_SETTINGS_DIR, "snapshotdir.txt");
    YM_REPOSITORIES_DIR = new File(APP_SETTINGS_DIR, "repositories");
  }

  // OS-specific info
  public static final String OS = System.getProperty("os.name");
  /**
   * Prefix match on the lower-cased os.name, so "Windows 10" sets OS_WINDOWS. The seven prefixes
   * are disjoint, so at most one OS flag is true.
   */
  public static final boolean OS_WINDOWS = OS.toLowerCase().startsWith("windows");
  public static final boolean OS_LINUX = OS.toLowerCase().startsWith("linux");
  public static final boolean OS_SOLARIS = OS.toLowerCase().startsWith("sunos");
  public static final boolean OS_MAC = OS.toLowerCase().startsWith("mac os x");
  public static final boolean OS_FREEBSD = OS.toLowerCase().startsWith("freebsd");
  public static final boolean OS_HPUX = OS.toLowerCase().startsWith("hp-ux");
  public static final boolean OS_AIX = OS.toLowerCase().startsWith("aix");
  public static final String ARCH = System.getProperty("os.arch", "");
  /**
   * Exact matches, so an os.arch of "x86_64" leaves ARCH_AMD64 false.
   */
  public static final boolean ARCH_AMD64 = "amd64".equals(ARCH);
  public static final boolean ARCH_ARM_32 = "arm".equals(ARCH);
  public static final boolean ARCH_ARM_64 = "aarch64".equals(ARCH);
  public static final boolean ARCH_PPC_64_LE = ARCH.contains("ppc64le");
  /**
   * A substring test, so it is also true for "ppc64le" and overlaps ARCH_PPC_64_LE.
   */
  public static final boolean ARCH_PPC = ARCH.contains("ppc");

  // Java specific info
  public static final String JAVA_VERSION = System.getProperty("java.version");
  /**
   * Plain lexicographic string comparison: "1.8.0_202" passes; "11.0.2" passes because '1' > '.'
   * at index 1; and "9" passes because '9' > '1'.
   */
  public static final boolean JAVA_VERSION_7_OR_NEWER = JAVA_VERSION.compareTo("1.7") >= 0;
  public static final boolean JAVA_VERSION_8_OR_NEWER = JAVA_VERSION.compareTo("1.8") >= 0;
  public static final boolean JAVA_VERSION_8_EXACTLY = JAVA_VERSION.startsWith("1.8");
  /**
   * For example, "9.0.4" and "11" pass, while "1.8.0_202" is at least 1.8 but fails the prefix
   * test.
   */
  public static final boolean JAVA_VERSION_9_OR_NEWER = JAVA_VERSION_8_OR_NEWER && !JAVA_VERSION.startsWith("1.8");
  /**
   * Two leading digits mean a two-digit major version: "10.0.2" and "17" pass, while "9.0.4" and
   * "1.8.0" fail because their second character is '.'.
   */
  public static final boolean JAVA_VERSION_10_OR_NEWER = JAVA_VERSION.length() >= 2 &&
      Character.isDigit(JAVA_VERSION.charAt(0)) &&
      Character.isDigit(JAVA_VERSION.charAt(1));

  /**
   * Reads OS_WINDOWS, which must already be initialized above.
   */
  public static final String LINE_SEPARATOR = OS_WINDOWS ? "\r\n" : "\n";

  public static final String PROP_JAVA_VERSION = "java.version";
  public static final String PROP_JAVA_VENDOR = "java.vendor";

  public static final String APP_SHORT_NAME = "AlveRo Java Profiler";
  public static final String APP_FULL_NAME = "AlveRo Java Profiler 2019.1-b117";
  public static final String APP_RELEASE_NAME = "AlveRo Java Profiler 2019.1";

  public static final String MESSAGE_DLG_TITLE = APP_FULL_NAME;

  public static final String ERROR_DLG_TITLE = "Error - " + APP_FULL_NAME;
  public static final String WARNING_DLG_TITLE = "Warning - " + APP_FULL_NAME;
  public static final String INTERNAL_ERROR_DLG_TITLE = "Internal Error - " + APP_FULL_NAME;

  public static final int DEFAULT_PORT_MIN = 10001;
  public static final int DEFAULT_PORT_MAX = 10010;
  /**
   * Evaluates to "10001-10010".
   */
  public static final String DEFAULT_PORTS = DEFAULT_PORT_MIN + "-" + DEFAULT_PORT_MAX;

  public static final String NATIVE_METHOD_PREFIX = "$$YJP$$";

  public static final String BUILD_TIME_STAMP = "201904191019";

  public static final String PROP_JVM_NAME = "java.vm.name";
  public static final String PROP_JVM_VERSION = "java.vm.version";
  public static final String PROP_JVM_VENDOR = "java.vm.vendor";

  public static final String PROP_JVM_INPUT_ARGUMENTS = "yjp.input.arguments";
  public static final String PROP_JVM_CLASS_PATH = "java.class.path";
  public static final String PROP_JVM_LIBRARY_PATH = "java.library.path";
  public static final String PROP_JVM_BOOT_CLASS_PATH = "yjp.boot.class.path";
  public static final String PROP_CLR_VERSION = "yjp.clr.version";

  public static final String PROP_SILVERLIGHT_VERSION = "yjp.silverlight.version";
  public static final String PROP_COMMAND_LINE = "yjp.command.line";
  public static final String PROP_OS_NAME = "os.name";
  public static final String PROP_OS_NAME_YJP = "os.name.yjp";

  public static final String PROP_OS_ARCH = "os.arch";
  public static final String PROP_OS_VERSION = "os.version";
  public static final String PROP_OS_VERSION_YJP = "os.version.yjp";

  public static final String PROP_START_TIME_MS = "yjp.vm.starttime";
  public static final String PROP_COLLECTOR_NAME_PREFIX = "collector.name.";
  public static final String PROP_MEM_POOL_NAME_PREFIX = "mem.pool.name.";
  public static final String PROP_MEM_POOL_TYPE_PREFIX = "mem.pool.type.";
  public static final String PROP_MEM_POOL_COUNT = "mem.pool.count";
  public static final String PROP_MEM_POOL_TELEC_INIT_PREFIX = "telec.mem.pool.init.";
  public static final String PROP_MEM_POOL_TELEC_MAX_PREFIX = "telec.mem.pool.max.";

  public static final int AGENT_PROTOCOL_VERSION = 20180925;

  /**
   * Each flag is a distinct power of two, so flags combine with bitwise OR and are tested with
   * AND; for example, a heap snapshot taken on shutdown is 1 | 32 = 33.
   */
  public static final long SNAPSHOT_WITH_HEAP = 1L;
  public static final long SNAPSHOT_WITH_CPU_TRACING_RESULTS = 8L;
  public static final long SNAPSHOT_HPROF = 16L;
  public static final long SNAPSHOT_ON_SHUTDOWN = 32L;
  public static final long SNAPSHOT_OIDS_ARE_INDICES = 512L;
  public static final long SNAPSHOT_ON_EVENT = 4096L;
  public static final long SNAPSHOT_EXTRACTED_PERFORMANCE = 8192L;
  public static final long SNAPSHOT_AGENT_ATTACHED = 16384L;
  public static final long SNAPSHOT_AGENT_LOADED_ON_START = 32768L;

  public static final int MARKER_TYPE_BIT_AGENT = 1;
  public static final int MARKER_TYPE_BIT_SILVERLIGHT = 128;

  public static final int COLUMN_TYPE_INT = 0;
  public static final int COLUMN_TYPE_LONG = 1;
  public static final int COLUMN_TYPE_STRING = 2;
  public static final int COLUMN_TYPE_FOREIGN_KEY = 3;
  public static final int COLUMN_TYPE_CLASS_NAME = 4;
  public static final int COLUMN_TYPE_OBJECT = 5;

  // Predefined column names in event tables
  public static final String EVENT_TABLE_PREDEFINED_COLUMN_UPTIME_NS = "uptime_ns";
  public static final String EVENT_TABLE_PREDEFINED_COLUMN_UPTIME_NS_END = "uptime_ns.end";
  public static final String EVENT_TABLE_PREDEFINED_COLUMN_EXCEPTION_STR = "exception_str";
  public static final String EVENT_TABLE_PREDEFINED_COLUMN_THREAD = "thread";
  public static final String EVENT_TABLE_PREDEFINED_COLUMN_STACKTRACE = "frame";
  public static final String EVENT_TABLE_PREDEFINED_COLUMN_RESOURCE_OBJECT_ID = "resource_object_id";
  public static final String EVENT_TABLE_PREDEFINED_COLUMN_RESOURCE_OBJECT_CLASS = "Class";

  public static final int CORE_TABLE_COUNT = 20;  // all core tables have IDs within [1..CORE_TABLE_COUNT]
  public static final int FIRST_EVENT_TABLE = 32; // event tables have IDs within [FIRST_EVENT_TABLE..EVENT_TABLE_LIMIT-1]
  /**
   * Exclusive bound, so event table IDs run from 32 to 127, which gives 96 slots; IDs 21 to 31
   * fall in neither range.
   */
  public static final int EVENT_TABLE_LIMIT = 128;

  public static final long NANOS_PER_SEC = 1000000000L;
  /**
   * Long division truncates, so 2,500,000 ns / NANOS_PER_MILLISECOND gives 2 ms.
   */
  public static final long NANOS_PER_MILLISECOND = 1000000L;
  public static final long NANOS_PER_MICROSECOND = 1000L;
  public static final long MS_PER_DS = 100L;

  /**
   * 1,048,576 bytes.
   */
  public static final int BYTES_IN_MB = 1024 * 1024;

  public static final boolean SAMPLED_ALLOCATION_RECORDING_SUPPORTED = true;

  /**
   * Derived from the OS flags initialized above.
   */
  public static final boolean JAVA_LAUNCHER_SUPPORTS_D32_AND_D64 = OS_MAC || OS_SOLARIS || OS_HPUX;

  public static final int NO_LINE = 0;

  public static final Charset UTF8 = Charset.forName("UTF-8");

  public static final int OOME_DUMPER_STATUS_YET_UNKNOWN = -2;
  public static final int OOME_DUMPER_STATUS_UNSUPPORTED = -1;
  public static final int OOME_DUMPER_STATUS_OFF = 0;
  public static final int OOME_DUMPER_STATUS_ON = 1;

  public static final float CPU_USAGE_FLAME_THRESHOLD = 0.03f;

  public static final String LISTEN_ALL = "all";
  public static final String LISTEN_LOCALHOST = "localhost";

  /**
   * Both lookups default to "", so a missing vendor property gives false; a vendor containing
   * either substring gives true.
   */
  public static final boolean IS_IBM = System.getProperty("java.vm.vendor", "")
      .contains("IBM")
      || System.getProperty("java.vm.vendor", "").contains("OpenJ9");
}
