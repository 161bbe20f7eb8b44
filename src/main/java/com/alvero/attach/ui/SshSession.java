/*
 * Holds one SSH controller and its SFTP file view, both created on a private single daemon thread.
 * connect submits that setup and returns a Future. The caller waits on it, then reads the public
 * fields the task set. close queues teardown on the same thread, behind any pending connect, and
 * then shuts the executor down.
 */
package com.alvero.attach.ui;

import com.alvero.NamedThread;
import com.alvero.j.command.ConnectionConfig;
import com.alvero.j.command.ConnectionException;
import com.alvero.j.command.SshController;
import com.alvero.j.sftp.SftpFileSystemView;

import org.jetbrains.annotations.NotNull;

import java.io.Closeable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

class SshSession implements Closeable {
    SshController sshSession;
    SftpFileSystemView remoteFiles;
    /**
     * Daemon threads keep an open session from holding the JVM alive.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor((r) -> {
        NamedThread t = new SshThread(SshSession.this, "YJP-SSH-Resources", r);
        t.setDaemon(true);
        return t;
    });

    public SshSession() {
    }

    @NotNull
    public Future<?> connect(@NotNull ConnectionConfig hostController, @NotNull String currentValue) {
        Future<?> r = executor.submit(() -> {
            sshSession = new SshController(hostController);
            try {
                sshSession.detect();
            } catch (ConnectionException e) {
            }
            remoteFiles = new SftpFileSystemView(sshSession.getTransport(),
                    sshSession.getRemoteSession().getCurrentConfig());
            remoteFiles.getHomeDirectory();
            // The field's current value becomes the file view's default directory.
            remoteFiles.setDefaultDirectory(currentValue);
            return null;
        });
        return r;
    }

    @Override
    public void close() {
        // Teardown runs on the executor thread after any earlier connect task, since the executor
        // has one thread. shutdown() still lets this queued task run.
        executor.execute(() -> {
            if (remoteFiles != null) {
                remoteFiles.close();
            }
            if (sshSession != null) {
                sshSession.close();
            }
        });
        executor.shutdown();
    }
}
