/*
 * Drives a remote host over SSH so that attach operations can run there. The constructor connects
 * the endpoint and opens a session, and detect runs uname and ver to pick the OS and probes usable
 * 32- and 64-bit Java executables, storing them in fields the later steps need. uploadAgent copies
 * the agent libraries and classpath into a versioned directory over SFTP. invokeRemote runs that
 * classpath with the chosen Java, sends a JSON request on standard input and reads a JSON reply
 * from standard output. Calls must go detect, then uploadAgent, then getVmInfos or attachToVm;
 * close releases the session and the endpoint.
 */
package com.alvero.j.command;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.alvero.attach.JvmAttacher2;
import com.alvero.attach.ProcessInfo2;
import com.alvero.attach2.AttachParams;
import com.alvero.attach2.AttachResult;
import com.alvero.attach2.Endpoint;
import com.alvero.attach2.SinglePortTarget;
import com.alvero.j.sftp.Credentials;
import com.alvero.j.sftp.ConnectionParams;
import com.alvero.j.sftp.FileNode;
import com.alvero.j.sftp.SftpSession;
import com.alvero.j.sftp.SshConnection;
import com.alvero.j.sftp.SshException;
import com.alvero.setup.AgentLocator;
import com.alvero.setup.Platform;
import com.alvero.setup.Version;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;
import com.alvero.util.FileUtils;
import com.alvero.util.Log;
import com.alvero.util.StringUtils;
import com.alvero.util.UnexpectedValueException;
import com.alvero.util.json.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.util.Arrays;

public class SshController implements Closeable {

  private final ConnectionConfig connection;
  private final SshConnection remoteSession;
  private final ConnectionParams transport;

  /**
   * Null until detect succeeds; uploadAgent and invokeRemote both check it.
   */
  private OperatingSystem os;
  /**
   * Detected Java commands. Either may stay null when its default "java" was unusable, but detect
   * fails unless at least one is set.
   */
  private String java32Path;
  private String java64Path;


  public SshController(ConnectionConfig connection) throws SshException {
    if (connection == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }
    this.connection = connection;
    SinglePortTarget endPoint = this.connection.getEndPoint();
    // The endpoint is connected before its resolved Endpoint is read for the transport parameters.
    endPoint.connect();
    Endpoint endpoint = endPoint.getEndpoint();
    Credentials credentials = this.connection.getAuthParams();
    this.transport = new ConnectionParams(endpoint, credentials);
    this.remoteSession = new SshConnection(this.transport);
    // Parameters addressing the configured host and port directly
    this.remoteSession.setConfig(new ConnectionParams(new Endpoint(endPoint.getHost(), endPoint.getPort()), credentials));
  }


  @Override
  public void close() {
    // The SSH session is closed before the endpoint it runs over.
    this.remoteSession.close();
    this.connection.getEndPoint().close();
  }

  public SshConnection getRemoteSession() {
    SshConnection remoteSession = this.remoteSession;
    if (remoteSession == null) { throw new IllegalStateException("Method must not return null"); }
    return remoteSession;
  }

  public ConnectionParams getTransport() {
    ConnectionParams transport = this.transport;
    if (transport == null) { throw new IllegalStateException("Method must not return null"); }
    return transport;
  }

  public OperatingSystem getOs() {
    return this.os;
  }


  /**
   * Runs one command and waits for its exit code. Each extra argument is written to stdin as-is,
   * with no separator or newline added, and stdout is read to its end before stderr; both are
   * decoded only after the command finishes.
   */
  private ExecResult execute(String cmd, String... args) throws SshException {
    if (cmd == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }
    final ByteArrayOutputStream stdoutBuffer = new ByteArrayOutputStream();
    final ByteArrayOutputStream stderrBuffer = new ByteArrayOutputStream();
    int exitCode = getRemoteSession().execCommand(cmd, (stdin, processOut, processErr) -> {
      // Each argument is fed to the remote process through its standard input
      for (String arg : args) {
        stdin.write(StringUtils.toBytes(arg));
        stdin.flush();
      }

      FileUtils.copy(processOut, stdoutBuffer);
      FileUtils.copy(processErr, stderrBuffer);
    });
    String out = StringUtils.fromBytes(stdoutBuffer.toByteArray());
    String err = StringUtils.fromBytes(stderrBuffer.toByteArray());
    ExecResult result = new ExecResult(exitCode, out, err);
    if (result == null) { throw new IllegalStateException("Method must not return null"); }
    return result;
  }


  public void detect() throws ConnectionException, SshException {
    // Both probes run on every host, and a non-zero exit turns the output into an empty string. A
    // host where one probe fails is therefore classified by the other.
    ExecResult unameResult = execute("uname");
    String uname = unameResult.exitCode == 0 ? unameResult.stdout.trim() : "";
    ExecResult verResult = execute("ver");
    String ver = verResult.exitCode == 0 ? verResult.stdout.trim() : "";
    OperatingSystem os = OperatingSystem.UNKNOWN;
    // Linux architecture comes from uname -m, checked in order: "aarch64" or anything with "arm"
    // gives LINUX_ARM, then "ppc64le" gives LINUX_PPC, then "x86_64" or "i686" (which contain
    // "86") gives LINUX_X86. Anything else, such as "s390x", is logged and stays UNKNOWN.
    if (uname.contains("Linux")) {
      ExecResult machineResult = execute("uname -m");
      String machine = machineResult.exitCode == 0 ? machineResult.stdout.trim() : "";
      if (!machine.contains("arm") && !machine.contains("aarch64")) {
        if (machine.contains("ppc")) {
          os = OperatingSystem.LINUX_PPC;
        } else if (machine.contains("86")) {
          os = OperatingSystem.LINUX_X86;
        } else {
          Log.info("SSH controller: Linux: unexpected 'uname -m':\n" + machineResult.describe());
        }
      } else {
        os = OperatingSystem.LINUX_ARM;
      }
    } else if (uname.contains("SunOS")) {
      // The Solaris processor comes from uname -p and must contain "sparc" or "i386"; any other
      // value is logged and stays UNKNOWN.
      ExecResult procResult = execute("uname -p");
      String proc = procResult.exitCode == 0 ? procResult.stdout.trim() : "";
      if (proc.contains("sparc")) {
        os = OperatingSystem.SOLARIS_SPARC;
      } else if (proc.contains("i386")) {
        os = OperatingSystem.SOLARIS_X86;
      } else {
        Log.info("SSH controller: Solaris: unexpected 'uname -p':\n" + procResult.describe());
      }
    } else if (uname.contains("FreeBSD")) {
      os = OperatingSystem.FREEBSD;
    } else if (uname.contains("HP-UX")) {
      os = OperatingSystem.HPUX;
    } else if (uname.contains("Darwin")) {
      os = OperatingSystem.MAC_OS;
    } else if (uname.contains("AIX")) {
      os = OperatingSystem.AIX;
    } else if (ver.startsWith("Microsoft Windows")) {
      os = OperatingSystem.WINDOWS;
    }

    JavaPaths paths = this.connection.getHostOptions();
    // A preset OS in the host's Java settings wins over detection, even when detection found a
    // different one.
    if (paths.os != OperatingSystem.UNKNOWN) {
      os = paths.os;
    }

    // An unknown OS is recorded on the settings for the caller, and this.os is left unchanged.
    if (os == OperatingSystem.UNKNOWN) {
      paths.markOsUnsupported();
      Log.info("SSH controller: unsupported OS:\n uname: " + unameResult.describe() + "\n ver: " + verResult.describe());
      throw new ConnectionException(this.connection, "Unsupported OS");
    }
    this.os = os;


    // An empty configured path probes the plain "java" command.
    String java32Take = StringUtils.defaultIfEmpty(paths.java32, "java");
    String java32Version = probeJava(java32Take, false);
    String supportedVersionStr32;
    boolean attachVmUnsupported32;
    // The checks run in order: no version output, an IBM J9 VM, Java 13 or later, then bitness.
    // Only the J9 and Java 13+ outcomes set the unsupported flag.
    if (java32Version == null) {
      supportedVersionStr32 = "Invalid Java Executable";
      attachVmUnsupported32 = false;
    } else if (JvmAttacher2.isIbmJ9Vm(java32Version)) {
      supportedVersionStr32 = "Attach mode is unsupported for this IBM JVM";
      attachVmUnsupported32 = true;
    } else if (JvmAttacher2.isJava13OrLater(java32Version)) {
      supportedVersionStr32 = "Unsupported Java version";
      attachVmUnsupported32 = true;
    } else if (is64Bit(java32Version)) {
      supportedVersionStr32 = "Incorrect bitness";
      attachVmUnsupported32 = false;
    } else {
      supportedVersionStr32 = null;
      attachVmUnsupported32 = false;
    }
    // An unusable default "java" is skipped; an explicit path or an unsupported JVM is an error
    if (supportedVersionStr32 == null) {
      this.java32Path = java32Take;
    } else if (!paths.java32.isEmpty() || attachVmUnsupported32) {
      paths.markJava32Invalid();
      throw new ConnectionException(this.connection, "Invalid 32-bit Java: " + supportedVersionStr32);
    }

    String java64Take = StringUtils.defaultIfEmpty(paths.java64, "java");
    String java64Version = probeJava(java64Take, true);
    String supportedVersionStr64;
    boolean attachVmUnsupported64;
    // Same checks as the 32-bit slot, except that here a 64-bit JVM is the accepted case and a
    // 32-bit one has the wrong bitness.
    if (java64Version == null) {
      supportedVersionStr64 = "Invalid Java Executable";
      attachVmUnsupported64 = false;
    } else if (JvmAttacher2.isIbmJ9Vm(java64Version)) {
      supportedVersionStr64 = "Attach mode is unsupported for this IBM JVM";
      attachVmUnsupported64 = true;
    } else if (JvmAttacher2.isJava13OrLater(java64Version)) {
      supportedVersionStr64 = "Unsupported Java version";
      attachVmUnsupported64 = true;
    } else if (is64Bit(java64Version)) {
      supportedVersionStr64 = null;
      attachVmUnsupported64 = false;
    } else {
      supportedVersionStr64 = "Incorrect bitness";
      attachVmUnsupported64 = false;
    }
    // Outside the -d32/-d64 platforms, both slots probe the same command, so a default "java"
    // fills at most one of them.
    if (supportedVersionStr64 == null) {
      this.java64Path = java64Take;
    } else if (!paths.java64.isEmpty() || attachVmUnsupported64) {
      paths.markJava64Invalid();
      throw new ConnectionException(this.connection, "Invalid 64-bit Java: " + supportedVersionStr64);
    }

    // At least one working Java is needed, because invokeRemote launches the remote side with it.
    if (this.java32Path == null && this.java64Path == null) {
      paths.markJavaNotFound();
      throw new ConnectionException(this.connection, "Java not found in path");
    }

  }

  /**
   * Returns the text printed by java -version, or null when the command fails. getOutput joins
   * stdout and stderr because the JVM prints its version banner to standard error.
   */
  private String probeJava(String java, boolean is64) throws SshException {
    if (java == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }
    if (!needsBitnessFlag(this.os)) {
      ExecResult versionResult = execute(java + " -version");
      return versionResult.exitCode == 0 ? versionResult.getOutput() : null;
    }
    // On the platforms that select bitness by flag, a plain run is tried first, and its output is
    // kept only when detectJava10Plus returns true. When it returns false or cannot tell (null,
    // which is logged), the command is rerun with -d64 or -d32 to match the requested slot.
    ExecResult versionResult = execute(java + " -version");
    if (versionResult.exitCode != 0) {
      Log.info("error: SSH controller: preliminary version detection failed for " + java);
      return null;
    }
    String versionStr = versionResult.getOutput();
    Boolean supported = JvmAttacher2.detectJava10Plus(Arrays.asList(versionStr.split("\n")));
    boolean unknownOrNotSupported;
    if (supported == null) {
      unknownOrNotSupported = true;
      Log.info("warning: SSH controller: cannot detect Java version of " + java + "\n" + versionResult.describe());
    } else {
      unknownOrNotSupported = !supported;
    }
    if (!unknownOrNotSupported) { return versionStr; }
    String bitnessFlag = is64 ? " -d64" : " -d32";
    // The retry result replaces the first one, and a JVM that exits non-zero on the flag makes
    // this return null.
    versionResult = execute(java + bitnessFlag + " -version");
    return versionResult.exitCode == 0 ? versionResult.getOutput() : null;
  }

  // Platforms where the Java bitness is chosen with the -d32/-d64 launcher flags
  private static boolean needsBitnessFlag(OperatingSystem os) {
    return os == OperatingSystem.SOLARIS_SPARC || os == OperatingSystem.SOLARIS_X86 || os == OperatingSystem.HPUX
        || os == OperatingSystem.MAC_OS;
  }

  private static boolean is64Bit(String s) {
    if (s == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }
    return Assertions.isJava64Bit(s);
  }

  public ProcessInfo2[] getVmInfos() throws ConnectionException, SshException {
    // No request parameters are needed, so the JSON request carries a null params value.
    ProcessInfo2[] infos = this.<ProcessInfo2[]>invokeRemote("getVmInfos", null, ProcessInfo2[].class).getValue();
    if (infos == null) { throw new IllegalStateException("Method must not return null"); }
    return infos;
  }

  public AttachResult attachToVm(int pid, String options) throws ConnectionException, SshException {
    // Both detected Java paths go to the remote side, and either of them may be null.
    Invocation<AttachResult> invocation = invokeRemote("attachToVm", new AttachParams(pid, options, this.java32Path, this.java64Path),
        AttachResult.class);
    Log.info("SSH controller: " + invocation.toString());
    AttachResult result = invocation.getValue();
    if (result == null) { throw new IllegalStateException("Method must not return null"); }
    return result;
  }


  /**
   * Builds the upload tree in memory, rooted at the versioned directory that invokeRemote later
   * puts on its classpath, then sends it in one SFTP upload. Requires detect to have set os.
   */
  public void uploadAgent() throws SshException {
    if (this.os == null) {
      Asserts.fail();
    }

    FileNode yjp = new FileNode(".yjp");
    FileNode version = yjp.child(getAgentVersion());
    FileNode bin = version.child("bin");

    // Creates one bin subdirectory per platform of the detected OS, holding the installed agent
    // library and, when findNativeLibrary returns one, the native attach library; LINUX_X86, for
    // example, yields two subdirectories.
    for (Platform platform : this.os.libraries) {
      FileNode dir = bin.child(platform.getPlatformName());
      dir.addFiles(new File[]{AgentLocator.resolveInstallFile(platform.getLibraryPath())});
      File file = JvmAttacher2.findNativeLibrary(platform);
      if (file != null) {
        dir.addFiles(new File[]{file});
      }
    }

    FileNode lib = version.child("lib");
    // Attach jars differ per OS. HP-UX and AIX get only their own jar without attach.jar, and
    // UNKNOWN reaches the default branch.
    switch (this.os) {
      case WINDOWS:
        lib.addFiles(new File[]{AgentLocator.resolveInstallFile("lib/attach.jar"), AgentLocator
            .resolveInstallFile("lib/attach-windows.jar"), AgentLocator
            .resolveInstallFile("lib/attach-windows-openj9.jar")});
        break;
      case LINUX_ARM:
      case LINUX_X86:
      case LINUX_PPC:
        lib.addFiles(new File[]{AgentLocator.resolveInstallFile("lib/attach.jar"), AgentLocator
            .resolveInstallFile("lib/attach-linux.jar"), AgentLocator.resolveInstallFile("lib/attach-linux-openj9.jar")});
        break;
      case MAC_OS:
        lib.addFiles(new File[]{AgentLocator.resolveInstallFile("lib/attach.jar"), AgentLocator
            .resolveInstallFile("lib/attach-macos.jar")});
        break;
      case SOLARIS_SPARC:
      case SOLARIS_X86:
        lib.addFiles(new File[]{AgentLocator.resolveInstallFile("lib/attach.jar"), AgentLocator
            .resolveInstallFile("lib/attach-solaris.jar")});
        break;
      case FREEBSD:
        lib.addFiles(new File[]{AgentLocator.resolveInstallFile("lib/attach.jar"), AgentLocator
            .resolveInstallFile("lib/attach-freebsd.jar")});
        break;
      case HPUX:
        lib.addFiles(new File[]{AgentLocator.resolveInstallFile("lib/attach-hpux.jar")});
        break;
      case AIX:
        lib.addFiles(new File[]{AgentLocator.resolveInstallFile("lib/attach-aix-openj9.jar")});
        break;
      default:
        throw new UnexpectedValueException(this.os);
    }

    // Source builds ship class directories plus gson.jar instead of alvero.jar. These must match
    // the classpath in invokeRemote.
    if (Version.isSourceBuild()) {
      version.child("classes").addFiles(new File[]{AgentLocator
          .resolveInstallFile("classes/commonLicense"), AgentLocator.resolveInstallFile("classes/main"), AgentLocator
          .resolveInstallFile("classes/main_java6"), AgentLocator.resolveInstallFile("classes/java6_shared")});
      lib.addFiles(new File[]{AgentLocator.resolveInstallFile("lib/gson.jar")});
    } else {
      lib.addFiles(new File[]{AgentLocator.resolveInstallFile("lib/alvero.jar")});
    }

    // The SFTP session reuses the transport parameters and the current SSH configuration, and
    // try-with-resources closes it after the upload, even when the upload fails.
    try (SftpSession sftp = new SftpSession(getTransport(), remoteSession.getCurrentConfig())) {
      sftp.upload(yjp);
    }

  }


  /**
   * Names the remote directory. uploadAgent and invokeRemote both call this so their paths agree,
   * and source and packaged builds use different names.
   */
  private String getAgentVersion() {
    if (Version.isSourceBuild()) {
      return "yjp-2019.1-b105";
    }
    return "2019.1-b117";
  }


  /**
   * Separator for the remote classpath, so a Windows host gets "a;b" and any other host gets
   * "a:b".
   */
  private String getClasspathSeparator() {
    return this.os == OperatingSystem.WINDOWS ? ";" : ":";
  }

  /**
   * Sends one request to the uploaded code and decodes the "out" member of its JSON reply into
   * type. Needs detect (for os and a Java path) and uploadAgent (for the classpath) to have run
   * first.
   */
  private <T> Invocation<T> invokeRemote(String cmd, Object params, Class<T> type) throws ConnectionException, SshException {
    if (cmd == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }
    if (type == null) { throw new IllegalArgumentException("Parameter 3 must not be null"); }
    if (this.os == null) {
      Asserts.fail();
    }

    if (this.java32Path == null && this.java64Path == null) {
      Asserts.fail();
    }

    JsonObject object = new JsonObject();
    // The request takes the form {"cmd": name, "params": tree} and is written to the process's
    // stdin as a single string.
    object.addProperty("cmd", cmd);
    object.add("params", JsonUtils.gson.toJsonTree(params));
    String base = ".yjp/" + this.getAgentVersion() + "/";
    StringBuilder builder = new StringBuilder();
    // The 64-bit Java is preferred when both were found.
    builder.append(this.java64Path != null ? this.java64Path : this.java32Path);
    builder.append(" -cp ");
    // The entries must match the files uploadAgent placed. For a packaged build the command
    // becomes the Java path, then "-cp", then the base directory plus lib/alvero.jar, followed by
    // the fixed options.
    if (Version.isSourceBuild()) {
      builder.append(base + "classes/main");
      builder.append(this.getClasspathSeparator() + base + "classes/commonLicense");
      builder.append(this.getClasspathSeparator() + base + "classes/main_java6");
      builder.append(this.getClasspathSeparator() + base + "classes/java6_shared");
      builder.append(this.getClasspathSeparator() + base + "lib/gson.jar");
    } else {
      builder.append(base + "lib/alvero.jar");
    }

    builder.append(" -Dfile.encoding=UTF-8 -Dyk.logger.stdErrOnly=true com.alvero.Main -host-server");
    String commandLine = builder.toString();
    String payload = JsonUtils.gson.toJson(object);
    ExecResult result = execute(commandLine, payload);
    Invocation<T> invocation = new Invocation<>(commandLine, cmd, result);
    // A non-zero exit is logged with the invocation and reported as a generic internal error.
    if (result.exitCode != 0) {
      Log.info("SSH controller: " + invocation.toString());
      throw new ConnectionException(this.connection, "Internal Error");
    } else {
      // Any Throwable raised while parsing stdout, finding "out" or decoding it is logged and
      // rethrown as a ConnectionException that carries the cause.
      try {
        // The whole of stdout must parse as one JSON object, with the reply value under "out".
        JsonObject statusObj = JsonUtils.gson.fromJson(result.stdout, JsonObject.class);
        JsonElement jsonOut = statusObj.get("out");
        if (jsonOut == null) {
          Asserts.fail();
        }

        T value = JsonUtils.gson.fromJson(jsonOut, type);
        if (value == null) {
          Asserts.fail();
        }

        invocation.setValue(value);
      } catch (Throwable e) {
        Log.info("SSH controller: " + invocation.toString());
        throw new ConnectionException(this.connection, "Internal Error", e);
      }

      if (invocation == null) { throw new IllegalStateException("Method must not return null"); }
      return invocation;
    }
  }

}
