/*
 * Named thread that runs one given task and keeps a reference to the session that created it.
 */
package com.alvero.attach.ui;

import com.alvero.NamedThread;

class SshThread extends NamedThread {
    final Runnable task;
    final SshSession owner;

    SshThread(SshSession sshSession, String name, Runnable r) {
        super(name);
        owner = sshSession;
        task = r;
    }

    @Override
    public void run() {
        task.run();
    }
}
