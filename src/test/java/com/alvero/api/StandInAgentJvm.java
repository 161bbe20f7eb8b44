/*
 * Builds once per test JVM a temporary directory holding a compiled Idle program and an agent jar
 * compiled from the stubs sources. It then starts a child java process running Idle with that jar
 * as -javaagent. The constructor assembles the command line, class path and ALVERO_HOME, starts
 * the child, and, when agent options are given, blocks in waitForPort until the agent prints its
 * port. Callers talk to that port and end the child with close(), normally through
 * try-with-resources. A child started without the agent can have waitForPort called later, after
 * the agent has been attached.
 */
package com.alvero.api;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helper: a child JVM running an idle program with the stand-in agent of stubs/ (none when
 * the options are null), built once into a temporary jar. The child's ALVERO_HOME is a temporary directory, so its snapshots and
 * markers stay there. close() ends the child.
 */
public final class StandInAgentJvm implements AutoCloseable {
  /**
   * Set only once compiling and packaging have succeeded, so a failed build is tried again on the
   * next call.
   */
  private static Path ourBuild;

  public final Process process;
  public final int port;
  public final Path home;

  /**
   * Runs Idle with no arguments, so its main thread only sleeps.
   */
  public StandInAgentJvm(String agentOptions) throws Exception {
    this(agentOptions, new String[0]);
  }

  /**
   * The program holds three instances of its class Idle. Its arguments: "deadlock" locks two threads, named first and second, each waiting for the other's monitor; "busy" runs Idle.busy() in a loop;
   * "probe" writes a lasting event of the table "Work" (probe class Idle) with the path /tmp/N every 100 ms through the probe API, in Idle.probe(), odd ones ending with an IOException;
   * "work" has threads first and second take turns holding Idle.A for 300 ms, while main, in Idle.work(), loops making a NumberFormatException and 5 ms calls of the
   * tables "JSP/Servlet" (/orders), "JNDI" (jdbc/orders) and "SQL.Statement.Query" (SELECT 1), each with its text in the column Text.
   */
  public StandInAgentJvm(String agentOptions, String... programArgs) throws Exception {
    // Compiles on the first call and reuses the cached directory afterwards.
    Path build = build();
    home = Files.createTempDirectory("alvero-home");
    List<String> command = new ArrayList<>();
    command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
    // The options follow "=" as the agent argument; an empty string still loads the agent, with no
    // options.
    if (agentOptions != null) command.add("-javaagent:" + agentJar() + "=" + agentOptions);
    // the native library the agent's snapshots are written with
    command.add("-Dyjp.agent.path=" + System.getProperty("yjp.agent.path"));
    command.add("-cp");
    // the profiler's classes (and the collections library they use) let the agent run triggers and write snapshots
    command.add(build.resolve("app") + File.pathSeparator + mainClasses() + File.pathSeparator + classesOf(gnu.trove.map.hash.TObjectIntHashMap.class));
    command.add("Idle");
    command.addAll(java.util.Arrays.asList(programArgs));
    ProcessBuilder builder = new ProcessBuilder(command);
    // Only the child's environment is changed, not the test JVM's.
    builder.environment().put("ALVERO_HOME", home.toString());
    // Merging stderr into stdout lets waitForPort see the agent's line whichever stream it was
    // printed on.
    builder.redirectErrorStream(true);
    process = builder.start();
    // Without an agent nothing listens, so port is -1 and a test that attaches one calls
    // waitForPort itself.
    port = agentOptions == null ? -1 : waitForPort();
  }

  /**
   * Goes through build() so the jar exists before its path is handed out, which AttachTest needs
   * before any child has loaded it.
   */
  public static Path agentJar() throws IOException {
    return build().resolve("stand-in-agent.jar");
  }

  /** Reads the child's output up to the agent's "listening on port N" line. */
  public int waitForPort() throws IOException {
    // Lines are read and dropped until one contains "listening on port" and digits, so "listening
    // on port 10001" returns 10001.
    BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
    Pattern listening = Pattern.compile("listening on port (\\d+)");
    String line;
    int found = -1;
    while (found < 0 && (line = out.readLine()) != null) {
      Matcher m = listening.matcher(line);
      if (m.find()) found = Integer.parseInt(m.group(1));
    }
    // The output ended without that line, so the child exited or closed its output first.
    if (found < 0) throw new IOException("the stand-in agent did not start");
    return found;
  }

  /** Where the profiler's classes were loaded from. */
  public static String mainClasses() {
    return classesOf(ControllerImpl.class);
  }

  private static String classesOf(Class<?> type) {
    try {
      // The code source location is a URL of a class directory or jar; going through a URI turns
      // it into a platform file path.
      return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }
    catch (java.net.URISyntaxException e) {
      throw new IllegalStateException(e);
    }
  }

  public long pid() {
    return process.pid();
  }

  private static synchronized Path build() throws IOException {
    // Synchronized together with the static cache, so concurrent first calls compile only once.
    if (ourBuild != null) return ourBuild;
    Path dir = Files.createTempDirectory("stand-in-agent");
    Path classes = dir.resolve("classes");
    Path app = dir.resolve("app");
    Files.createDirectories(classes);
    Files.createDirectories(app);
    Path idle = app.resolve("Idle.java");
    // The program is written as source and compiled against the profiler's classes because it uses
    // the probe API's Table and StringColumn.
    Files.write(idle, ("public class Idle { static final Object A = new Object(), B = new Object(); static final Idle[] HELD = {new Idle(), new Idle(), new Idle()};\n" +
      "  static void lock(Object first, Object second) { synchronized (first) { try { Thread.sleep(300); } catch (InterruptedException e) { } synchronized (second) { } } }\n" +
      "  static double busy() { double x = 0; for (int i = 0; i < 1000000; i++) x += Math.sqrt(i); return x; }\n" +
      "  static class Work extends com.alvero.probes.Table { final com.alvero.probes.StringColumn path = new com.alvero.probes.StringColumn(\"Path\");\n" +
      "    Work() { super(Idle.class, \"Work\", MASK_FOR_LASTING_EVENTS); } }\n" +
      "  static void probe() throws Exception { Work work = new Work(); for (int i = 0; ; i++) { int row = work.createRow(); work.path.setValue(row, \"/tmp/\" + i);\n" +
      "    Thread.sleep(20); work.closeRow(row, i % 2 == 0 ? null : new java.io.IOException(\"disk \" + i)); Thread.sleep(80); } }\n" +
      "  static class Call extends com.alvero.probes.Table { final com.alvero.probes.StringColumn text = new com.alvero.probes.StringColumn(\"Text\");\n" +
      "    Call(String name) { super(Idle.class, name, MASK_FOR_LASTING_EVENTS); } Call(Call parent, String name) { super(parent, name, MASK_FOR_LASTING_EVENTS); } }\n" +
      "  static void call(Call table, String text) throws Exception { int row = table.createRow(); table.text.setValue(row, text); Thread.sleep(5); table.closeRow(row, null); }\n" +
      "  static void work() throws Exception { Call jsp = new Call(\"JSP/Servlet\"), jndi = new Call(\"JNDI\"), sql = new Call(new Call(new Call(\"SQL\"), \"Statement\"), \"Query\");\n" +
      "    for (String name : new String[]{\"first\", \"second\"}) new Thread(() -> { while (true) lock(A, A); }, name).start();\n" +
      "    while (true) { try { Integer.parseInt(\"soon\"); } catch (NumberFormatException e) { } call(jsp, \"/orders\"); call(jndi, \"jdbc/orders\"); call(sql, \"SELECT 1\"); } }\n" +
      "  public static void main(String[] a) throws Exception {\n" +
      "    if (a.length > 0 && a[0].equals(\"deadlock\")) { new Thread(() -> lock(A, B), \"first\").start(); new Thread(() -> lock(B, A), \"second\").start(); }\n" +
      "    if (a.length > 0 && a[0].equals(\"busy\")) while (busy() >= 0) { }\n" +
      "    if (a.length > 0 && a[0].equals(\"probe\")) probe();\n" +
      "    if (a.length > 0 && a[0].equals(\"work\")) work();\n" +
      "    Thread.sleep(Long.MAX_VALUE); } }").getBytes(StandardCharsets.UTF_8));
    JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
    // The agent's sources from stubs/, resolved against the working directory, go to classes, and
    // then Idle goes to app; either compiler run returning non-zero aborts the build.
    if (javac.run(null, null, null, "-d", classes.toString(), "-cp", mainClasses(),
                  "stubs/java/com/alvero/runtime/Core.java", "stubs/java/stubs/agent/AgentMain.java", "stubs/java/stubs/agent/TriggerRunner.java",
                  "stubs/java/stubs/agent/PerformanceSnapshot.java", "stubs/java/stubs/agent/MemorySnapshot.java") != 0 ||
        javac.run(null, null, null, "-d", app.toString(), "-cp", mainClasses(), idle.toString()) != 0) {
      throw new IOException("cannot compile the stand-in agent");
    }
    Manifest manifest = new Manifest();
    manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    // Naming AgentMain both Premain-Class and Agent-Class lets the one jar start with -javaagent
    // or be loaded into a running JVM.
    manifest.getMainAttributes().putValue("Premain-Class", "stubs.agent.AgentMain");
    manifest.getMainAttributes().putValue("Agent-Class", "stubs.agent.AgentMain");
    try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(dir.resolve("stand-in-agent.jar")), manifest)) {
      for (Path file : (Iterable<Path>)Files.walk(classes).filter(Files::isRegularFile)::iterator) {
        // Jar entry names need '/', so the platform separator is replaced;
        // stubs\agent\AgentMain.class on Windows becomes stubs/agent/AgentMain.class.
        jar.putNextEntry(new JarEntry(classes.relativize(file).toString().replace(File.separatorChar, '/')));
        jar.write(Files.readAllBytes(file));
        jar.closeEntry();
      }
    }
    // Cached only here, after the jar is completely written.
    ourBuild = dir;
    return dir;
  }

  @Override
  public void close() throws InterruptedException {
    // waitFor blocks until the child has exited, so a test reusing its port, as the restart test
    // does, starts only after this child is gone.
    process.destroy();
    process.waitFor();
  }
}
