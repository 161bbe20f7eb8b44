/*
 * Thread made by the panel executor's thread factory; it runs the pool's worker runnable under the
 * name it is given, and the factory marks it as a daemon.
 */
package com.alvero.attach.ui;

import com.alvero.NamedThread;

class UpdaterThread extends NamedThread
{
    
    final AppsPanel owner;
    final Runnable task;
    
    UpdaterThread(final AppsPanel owner, final String s, final Runnable task) {
        super(s);
        this.owner = owner;
        this.task = task;
    }
    
    @Override
    public void run() {
        this.task.run();
    }
    
}
