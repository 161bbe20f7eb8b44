/*
 * Static accessors for reusable per-thread objects. Each builder or buffer call clears and returns
 * the calling thread's single instance, so a caller must finish with it before the same thread
 * asks again. getDate returns the thread's one Date, created at first use and never reset, so it
 * keeps whatever time the last caller set.
 */
package com.alvero;

import java.util.Date;

public final class ThreadLocalBuffers {
    private static final ThreadLocal<StringBuilder> BUILDER_CACHE = new StringBuilderThreadLocal();
    private static final ThreadLocal<StringBuffer> BUFFER_CACHE = new StringBufferThreadLocal();
    private static final ThreadLocal<Date> DATE_CACHE = ThreadLocal.withInitial(Date::new);

    public static StringBuffer getStringBuffer() {
        final StringBuffer t = BUFFER_CACHE.get();
        if (t == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return t;
    }

    public static StringBuilder getStringBuilder() {
        final StringBuilder t = BUILDER_CACHE.get();
        if (t == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return t;
    }

    public static Date getDate() {
        final Date t = DATE_CACHE.get();
        if (t == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return t;
    }
}
