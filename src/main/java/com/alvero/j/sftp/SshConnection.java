/*
 * Wraps one JSch SSH session and runs all session work on a single daemon executor thread, so
 * calls such as connecting, port forwarding and remote commands happen one at a time in submission
 * order. connect opens the session and ensureConnected reopens it if it has dropped. Public
 * operations go through executeChecked, which blocks the caller for the result and passes
 * SshException through unchanged. Two parameter sets are kept: config is what the session actually
 * connects with, while currentConfig supplies the host-key alias, the error messages and getHost.
 * close disconnects the session and then stops the executor.
 */
package com.alvero.j.sftp;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.alvero.NamedThread;
import com.alvero.attach2.Endpoint;
import com.alvero.snapshot.ConfigProperties;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;
import com.alvero.util.LimitedLogger;
import com.alvero.util.Log;
import com.alvero.util.Hosts;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SshConnection implements Closeable {

  /**
   * Socket timeout in milliseconds passed to Session.setTimeout, read once from yk.ssh.timeout
   * with a default of 20000.
   */
  private static final int timeout = ConfigProperties.getInt("yk.ssh.timeout", 20000);

  private static final boolean debug = ConfigProperties.getBoolean("yk.ssh.debug", false);

  /**
   * The limit comes from yk.ssh.exception.log.limit and defaults to Integer.MAX_VALUE when debug
   * is on, or 20 otherwise.
   */
  private static final LimitedLogger exceptionLogger = new LimitedLogger(
      ConfigProperties.getInt("yk.ssh.exception.log.limit", debug ? Integer.MAX_VALUE : 20));

  static {
    // Runs once per class load, so the JSch logger is global to every connection in the process.
    if (debug) {
      JSch.setLogger(new JschLogger());
    }
  }

  /**
   * Connection target and credentials that openSession really uses; never changed after
   * construction.
   */
  private final ConnectionParams config;

  /**
   * Starts equal to config and is replaced only by setConfig; used for the host-key alias,
   * messages and getHost, never for the socket target.
   */
  private ConnectionParams currentConfig;

  final ExecutorService executor;

  private Session session;

  public SshConnection(final @NotNull ConnectionParams config) {
    this.config = config;
    this.currentConfig = config;

    // A single worker thread keeps session access serialized, and making it daemon stops it from
    // keeping the JVM alive.
    this.executor = Executors.newSingleThreadExecutor(r -> {
      NamedThread t = new ExecutorThread(this, "YJP-SshConnection", r);
      t.setDaemon(true);
      return t;
    });
  }

  /**
   * Opens the session and connects to the ssh server.
   */
  public void connect() throws SshException {
    // Blocks until the session is open on the connection thread, then stores it for later calls.
    this.session = executeChecked(this::openSession);
  }

  /**
   * Checks that this connection is alive for the moment of invocation, and if not attempts to
   * reconnect.
   *
   * @throws SshException if connection is dead and refuses to reconnect
   */
  public void ensureConnected() throws SshException {
    // The session is opened on the connection thread only when getSession finds none or a
    // disconnected one; the returned session is discarded.
    executeChecked(this::getSession);
  }

  @NotNull
  public <T> T executeChecked(final @NotNull Callable<T> call) throws SshException {
    // A null result comes from an interrupted wait in submit or from a call that returned null,
    // and both end in Asserts.fail.
    final T result = this.submit(call);
    if (result == null) {
      Asserts.fail();
    }
    return result;
  }

  /**
   * Runs the call on the connection thread. Returns null if interrupted while waiting.
   */
  public <T> T submit(final @NotNull Callable<T> call) throws SshException {
    try {
      return this.executor.submit(call).get();
    } catch (final InterruptedException ie) {
      return null;
    } catch (final ExecutionException e) {
      // An SshException thrown inside the call is rethrown as is; any other failure, such as an
      // InterruptedException from a sleep, is wrapped in RuntimeException.
      if (e.getCause() instanceof SshException) {
        throw (SshException) e.getCause();
      }
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns the established ssh session, opening a new one if there is none or it is
   * disconnected.
   */
  public @NotNull Session getSession() throws SshException {
    // Runs on whichever thread calls it; the public wrappers route it through the connection
    // thread.
    if (this.session == null || !this.session.isConnected()) {
      this.session = this.openSession();
    }
    return this.session;
  }

  /**
   * Creates ssh session for the configured params. This call is blocking.
   */
  protected @NotNull Session openSession() throws SshException {
    // Host, port and credentials come from config, not currentConfig, so a redirected
    // currentConfig does not change where the socket goes.
    final Endpoint hostPort = this.config.getHostPort();
    final Credentials authParams = this.config.getAuthParams();
    byte[] password = null;
    try {
      final JSch jsch = new JSch();
      jsch.setKnownHosts("~/.ssh/known_hosts");
      if (authParams instanceof KeyCredentials) {
        final KeyCredentials keyPassword = (KeyCredentials) authParams;
        final File key = new File(keyPassword.key);
        // These checks run before addIdentity so a missing or unreadable key file gets its own
        // message rather than a JSch error.
        if (!key.isFile()) {
          throw new SshException(this.currentConfig, "Cannot find private key " + keyPassword.key,
              null);
        }
        if (!key.canRead()) {
          throw new SshException(this.currentConfig, "Cannot read private key " + keyPassword.key,
              null);
        }
        // The passphrase is held in password so the finally block zeroes it after connecting,
        // whether or not the connection succeeds.
        password = keyPassword.getPassPhrase();
        jsch.addIdentity(keyPassword.key, password);
      }
      final Session session =
          jsch.getSession(authParams.getUser(), hostPort.host, hostPort.getPort());
      // Sends a keep-alive every 10000 ms so an idle session is less likely to be dropped.
      session.setServerAliveInterval(10_000);
      // The host key is looked up in known_hosts under the host as configured, [host]:port off
      // port 22, also where a tunnel reaches that host through a forwarded local port
      final Endpoint known = this.currentConfig.getHostPort();
      // For example, host gw on port 22 gives the alias gw, and port 2222 gives [gw]:2222.
      session.setHostKeyAlias(
          known.getPort() == 22 ? known.host : "[" + known.host + "]:" + known.getPort());
      final Properties config = new Properties();
      // With no UserInfo to ask, an unknown or changed host key is refused
      config.put("StrictHostKeyChecking", "ask");
      if (authParams instanceof PasswordCredentials) {
        final PasswordCredentials pc = (PasswordCredentials) authParams;
        password = pc.getPassword();
        session.setPassword(password);
        // Only one method is offered, which matches the credential type supplied.
        config.put("PreferredAuthentications", "password");
      } else {
        config.put("PreferredAuthentications", "publickey");
      }
      session.setConfig(config);
      session.setDaemonThread(true);
      session.setTimeout(timeout);
      // Blocks for the handshake and authentication, bounded by the socket timeout.
      session.connect();
      return session;
    } catch (final JSchException e) {
      exceptionLogger.log(Assertions.stackTraceOf(e));
      final Endpoint hp = this.currentConfig.getHostPort();
      final String message = e.getMessage().toLowerCase();
      // Authentication failures are recognized from the JSch message text. For user dev at gw:2200
      // the message reads Failed to authenticate to dev@gw:2200, and on port 22 the port is left
      // out.
      if (message.contains("auth fail") || message.contains("invalid privatekey")) {
        final String firstPart =
            this.currentConfig.getAuthParams().getUser() + "@" + hp.host
                + (hp.getPort() == 22 ? "" : ":" + hp.getPort());
        throw new SshException(this.currentConfig, "Failed to authenticate to " + firstPart, e);
      } else {
        // A refused host key is named with its fingerprint, as ssh names it
        throw new SshException(this.currentConfig, "Failed to connect to " + hp.host + ":"
            + hp.getPort() + (message.contains("hostkey") ? ": " + e.getMessage() : ""), e);
      }
    } finally {
      // wipe the secret from memory
      if (password != null) {
        Arrays.fill(password, (byte) 0);
      }
    }
  }

  @Override
  protected void finalize() throws Throwable {
    // Closes the connection if the object is collected without an explicit close.
    super.finalize();
    close();
  }

  @Override
  public final void close() {
    // Disconnect errors are swallowed so the executor is still shut down.
    try {
      this.disconnectSession();
    } catch (Throwable e) {
      // ignore
    }
    try {
      this.executor.shutdown();
      // Waits up to 5 seconds for queued work to finish, then forces shutdown if the executor has
      // not terminated, including after an interrupt.
      this.executor.awaitTermination(5, TimeUnit.SECONDS);
    } catch (final InterruptedException e) {
      // ignore
    } finally {
      if (!this.executor.isTerminated()) {
        this.executor.shutdownNow();
      }
    }
  }

  private void disconnectSession() throws SshException {
    // Runs on the connection thread so it cannot overlap another session call; the field keeps the
    // disconnected session, which getSession would replace.
    this.submit(() -> {
      try {
        if (session != null) {
          session.disconnect();
        }
      } catch (final Exception e) {
        Log.info("SSH: disconnect error: " + e.getMessage());
      }
      return null;
    });
  }

  public void removePortForwarding(final int localPort) {
    try {
      // Errors are only logged, so removing a forwarding that does not exist does not fail the
      // caller.
      this.submit(() -> {
        if (session != null) {
          session.delPortForwardingL(Hosts.getLoopbackAddress(), localPort);
        }
        return null;
      });
    } catch (final Exception e) {
      Log.info("SSH: delPortForwarding error: " + e.getMessage());
    }
  }

  /**
   * @return assigned local port
   */
  public int addPortForwarding(final @NotNull String host, final int port) throws SshException {
    return executeChecked(() -> {
      try {
        final Session session = getSession();
        final int portForwardingL =
            session.setPortForwardingL(Hosts.getLoopbackAddress(), 0, host, port);
        return portForwardingL;
      } catch (final JSchException e) {
        final String hostPort = host + ":" + port;
        Log.info("SSH: setPortForwarding error (" + hostPort + "): " + e.getMessage());
        throw new SshException(this.currentConfig, "Port forwarding failed: " + hostPort, e);
      }
    });
  }

  /**
   * Opens a channel of the given type and calls {@link Channel#connect()} on it.
   */
  protected @NotNull Channel openChannel(final @NotNull String type) throws SshException {
    try {
      // May reconnect through getSession before opening the channel.
      final Channel channel = getSession().openChannel(type);
      channel.connect();
      return channel;
    } catch (final JSchException e) {
      throw new SshException(this.currentConfig, "Failed to create channel: " + type, e);
    }
  }

  public int execCommand(final @NotNull String command, final @Nullable CommandHandler ioHandler)
      throws SshException {
    return this.executeChecked(() -> {
      try {
        // The stdin, stdout and stderr streams are taken before connect, and try-with-resources
        // closes them when the command ends.
        final ChannelExec exec = (ChannelExec) getSession().openChannel("exec");
        exec.setCommand(command);
        try (OutputStream stdin = exec.getOutputStream();
            InputStream stdout = exec.getInputStream();
            InputStream stderr = exec.getErrStream();) {
          exec.connect();
          if (ioHandler != null) {
            // The handler runs on the connection thread, so other submitted calls wait until it
            // returns.
            ioHandler.accept(stdin, stdout, stderr);
          }
          while (!exec.isClosed()) {
            // Polls every 100 ms until the remote side closes the channel, so the exit status has
            // been received before it is read.
            Thread.sleep(100);
          }
          return exec.getExitStatus();
        } finally {
          // Only the channel is disconnected; the session stays open for later calls.
          exec.disconnect();
        }
      } catch (final JSchException e) {
        Log.error("SSH: exec error for command \"" + command + "\"", e);
        throw new SshException(this.currentConfig, "Failed to execute remote command", e);
      }
    });
  }

  public @NotNull String getHost() {
    return this.currentConfig.getHostPort().host;
  }

  public final @NotNull ConnectionParams getConfig() {
    return this.config;
  }

  /**
   * Only currentConfig changes; later sessions still connect with config.
   */
  public void setConfig(final @NotNull ConnectionParams config) {
    this.currentConfig = config;
  }

  public @NotNull ConnectionParams getCurrentConfig() {
    return this.currentConfig;
  }

}
