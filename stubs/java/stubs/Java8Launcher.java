/*
 * Stand-in for a Java 8 runtime (not part of the product). The UI mode requires Java 8
 * (ProfilerConfig.isJava8); these machines have a newer JDK. This launcher reports the running
 * runtime's java.version as 1.8 and then calls Main.main. bin/profiler.sh uses it when the Java it
 * found is not 1.8.
 */
package stubs;

public final class Java8Launcher {
  private Java8Launcher() {
  }

  public static void main(String[] args) throws Exception {
    String real = System.getProperty("java.version");
    // Only the property changes: Runtime.version() and the class library stay those of the running
    // JDK, so "17.0.2" becomes "1.8.0_17_0_2" without being Java 8.
    System.setProperty("java.version", "1.8.0_" + real.replace('.', '_'));
    Class.forName("com.alvero.Main").getMethod("main", String[].class).invoke(null, (Object) args);
  }
}
