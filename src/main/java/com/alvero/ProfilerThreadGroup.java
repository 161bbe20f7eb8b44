/*
 * One eagerly created group behind a private constructor, joined by NamedThread threads. Its
 * uncaught-exception handler shows each failure through SwingUtils.showError instead of printing
 * the stack trace, which is ThreadGroup's default.
 */
package com.alvero;

import com.alvero.ui.SwingUtils;

public final class ProfilerThreadGroup extends ThreadGroup {
    private ProfilerThreadGroup() {
        super("YJP-Thread-Group");
    }

    private static final ThreadGroup group = new ProfilerThreadGroup();

    public static ThreadGroup getInstance() {
        return group;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (e == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        SwingUtils.showError(e);
    }
}
