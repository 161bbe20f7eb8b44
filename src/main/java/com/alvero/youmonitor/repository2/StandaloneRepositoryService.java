/*
 * Runs RepositoryHandler as a standalone HTTP server. main reads --dir, --superdir and --port
 * arguments, configures the service and calls start. start binds the port, does one synchronous
 * reload, launches a daemon thread that reloads every 30 seconds, then blocks in serve. serve
 * accepts connections while the running flag is set and hands each socket, with this service as
 * the RequestRouter, to a thread-pool handler; route adapts request and response and delegates to
 * handleRequest. stop clears the flag and sends itself a ping so the blocked accept returns.
 */
package com.alvero.youmonitor.repository2;

import com.alvero.http.RequestRouter;
import com.alvero.http.ThreadPoolHttpRequestHandler;
import com.alvero.snapshot.ConfigProperties;
import com.alvero.util.Log;
import com.alvero.util.StringUtils;
import com.alvero.util.Assertions;
import com.alvero.util.TypedStringHolder;
import com.alvero.util.http.HttpRequest;
import com.alvero.util.http.HttpUrl;
import com.alvero.util.http.UrlScheme;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;

public class StandaloneRepositoryService extends RepositoryHandler implements RequestRouter {
    public static final boolean SHARED_SERVER_ENABLED;
    public static final int DEFAULT_PORT = 10212;
    private int port;
    /**
     * Cleared only by stop; serve checks it only after accept returns, so the loop ends on the
     * next connection.
     */
    private boolean running;

    public StandaloneRepositoryService() {
        this.port = StandaloneRepositoryService.DEFAULT_PORT;
        this.running = true;
    }

    /**
     * Accepts any int and matters only before start binds the socket; only main checks the
     * 1..65535 range.
     */
    public void setPort(final int i) {
        this.port = i;
    }

    /**
     * On a match it stores the text after the prefix and returns true, e.g. --port=8080 with
     * prefix --port= stores 8080; otherwise target is left untouched.
     */
    private static boolean parseArg(final String arg, final String prefix, final TypedStringHolder target) {
        if (arg == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (prefix == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        if (target == null) throw new IllegalArgumentException("Parameter 3 must not be null");
        if (arg.startsWith(prefix)) {
            target.setValue(StringUtils.removePrefix(arg, prefix));
            return true;
        }
        return false;
    }

    public static void main(final String[] args) {
        if (args == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        // Sets drop repeated --dir or --superdir values that name equal paths.
        final HashSet<File> directories = new HashSet<File>();
        final HashSet<File> superDirectories = new HashSet<File>();
        final StandaloneRepositoryService service = new StandaloneRepositoryService();
        for (final String arg : args) {
            final TypedStringHolder valueHolder = new TypedStringHolder();
            if (parseArg(arg, "--dir=", valueHolder)) {
                directories.add(new File(valueHolder.getValue()));
            }
            else if (parseArg(arg, "--superdir=", valueHolder)) {
                superDirectories.add(new File(valueHolder.getValue()));
            }
            else if (parseArg(arg, "--port=", valueHolder)) {
                final Integer port = StringUtils.parseInteger(valueHolder.getValue());
                // A null parse result or a value outside 1..65535 ends main before start, e.g.
                // --port=70000 prints bad port: 70000.
                if (port == null || port < 1 || port > 65535) {
                    final String msg = "bad port: " + port;
                    System.err.println(msg);
                    return;
                }
                service.setPort(port);
            }
            else {
                // Any argument that matches none of the prefixes aborts without starting.
                System.err.println("Invalid command line\nUsage: --dir=<repository path> [--port=<port>]");
                return;
            }
        }
        // With no arguments both arrays are empty, and the server starts with no repositories.
        service.setRepositories(directories.toArray(new File[0]));
        service.setSuperRepositories(superDirectories.toArray(new File[0]));
        service.start();
    }

    public void stop() {
        this.running = false;
        // Wake up the blocking accept() so the serve loop sees the stop flag
        try {
            // Failure of the wake-up request is ignored because the flag is already cleared.
            new HttpRequest(new HttpUrl(UrlScheme.HTTP, "127.0.0.1", this.port, "/v1/ping")).get().execute();
        } catch (Throwable t) {}
    }

    /**
     * Blocks the calling thread in serve until stop ends the accept loop.
     */
    public void start() {
        ServerSocket serverSocket;
        try {
            // The port is bound first, so a busy port ends the process with exit status 1 before
            // any directory scanning.
            serverSocket = new ServerSocket(this.port);
        } catch (IOException ex) {
            this.log("Cannot start: cannot listen on port " + this.port);
            System.exit(1);
            return;
        }
        for (final File d : this.superRepositories) {
            this.log("Super repository: " + d.getAbsolutePath());
        }
        for (final File d : this.repositories) {
            this.log("Repository: " + d.getAbsolutePath());
        }
        this.log("Collect repositories info...");
        // The first reload finishes before serving begins, so the earliest requests already see
        // the scanned repositories.
        this.reloadRepositories();
        this.log("Collect repositories info done");
        this.log("Listening on port " + this.port + "...");
        // A failed reload is logged and the loop continues; because reloadRepositories swaps its
        // list only at the end, the previous entries stay in use.
        final Thread updater = new Thread(() -> {
            while (true) {
                try {
                    this.reloadRepositories();
                } catch (Throwable error) {
                    Log.error(error);
                }
                // The thread reloads as soon as it starts, then pauses 30000 ms, that is 30
                // seconds, after each pass.
                Assertions.sleep(30000L);
            }
        }, "StandaloneRepositoryService-repository-updater");
        // As a daemon it does not keep the JVM alive once serve returns and no other non-daemon
        // thread remains.
        updater.setDaemon(true);
        updater.start();
        this.serve(serverSocket);
    }

    private void serve(final ServerSocket serverSocket) {
        if (serverSocket == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        final ThreadPoolHttpRequestHandler connectionHandler = new ThreadPoolHttpRequestHandler();
        // running is checked only between accepts, which is why stop has to cause one more
        // connection.
        while (this.running) {
            try {
                final Socket clientSocket = serverSocket.accept();
                final BufferedOutputStream outputStream = new BufferedOutputStream(clientSocket.getOutputStream());
                final BufferedInputStream inputStream = new BufferedInputStream(clientSocket.getInputStream());
                connectionHandler.serve(clientSocket, inputStream, outputStream, this);
            } catch (Throwable t) {
                this.log("Cannot process request: " + Assertions.describe(t));
            }
        }
    }

    @Override
    public void log(final String msg) {
        if (msg == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        Log.info(msg);
    }

    @Override
    public boolean route(final com.alvero.http.HttpRequest request, final com.alvero.http.HttpResponse response) throws IOException {
        if (request == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (response == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        this.handleRequest(new EndpointInfoProvider(request), new HttpResponseOutput(response));
        return true;
    }

    static {
        // True only when the property value is exactly the string true; when the property is
        // absent it defaults to false.
        SHARED_SERVER_ENABLED = "true".equals(ConfigProperties.getString("yk.shsrv", "false"));
    }
}
