/*
 * Thread that joins the shared profiler thread group, so its uncaught exceptions go to that
 * group's handler, and owns one ProgressTracker created with it.
 */
package com.alvero;

import com.alvero.ui.ProgressTracker;

import java.util.concurrent.atomic.AtomicInteger;

public class NamedThread extends Thread {
    private static final AtomicInteger threadCounter = new AtomicInteger();

    public NamedThread(String name) {
        // The suffix comes from one static atomic counter shared by all instances, so the first
        // two NamedThread("Loader") threads in a process are named "Loader-0" and "Loader-1".
        super(ProfilerThreadGroup.getInstance(), name + "-" + threadCounter.getAndIncrement());
    }


    private final ProgressTracker state = new ProgressTracker();


    public ProgressTracker getProgressTracker() {
        ProgressTracker t = this.state;
        if (t == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return t;
    }
}
