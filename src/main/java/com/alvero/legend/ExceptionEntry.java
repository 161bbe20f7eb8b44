package com.alvero.legend;

import com.alvero.heap.model.ClassName;
import com.alvero.snapshot.ProfileThread;

/**
 * One table row. A root has one of the two fields set, and a leaf has both.
 */
final class ExceptionEntry
{
    public static final ExceptionEntry[] EMPTY = new ExceptionEntry[0];
    public final ProfileThread thread;
    public final ClassName exceptionClass;
    public final boolean useClassName;

    public ExceptionEntry(ClassName pExceptionClass, ProfileThread pThread, boolean pUseClassName) {
        this.exceptionClass = pExceptionClass;
        this.thread = pThread;
        this.useClassName = pUseClassName;
    }

    public long getValue(ThrowCountMeasure tab, boolean excludeFiltered) {
        return computeValue(tab, this.thread,
            this.exceptionClass, 0, excludeFiltered);
    }

    /**
     * A null thread or class matches all ranges on that side; keyStart is passed through mapIndex
     * before the lookup.
     */
    public static long computeValue(
        ThrowCountMeasure tab, ProfileThread eThread, ClassName eClass, int keyStart, boolean excludeFiltered)
    {
        return tab.getRanges().getCount(
            eThread, eClass, excludeFiltered, tab.mapIndex(keyStart));
    }

    /**
     * The field chosen by useClassName must be non-null, or this throws NullPointerException.
     */
    public String getDisplayName() {
        if (this.useClassName) {
            return this.exceptionClass.getName().getName();
        }
        else {
            return this.thread.getName();
        }
    }

    /**
     * Null fields become empty, e.g. a row with only a thread of id 7 gives ";7".
     */
    public String getKeyString() {
        return
            (exceptionClass != null ? exceptionClass.getName().getName() : "") +
            ";" +
            (thread != null ? Integer.toString(thread.id) : "");
    }
}
