package com.alvero.legend;

import com.alvero.heap.model.ClassName;
import com.alvero.snapshot.ProfileThread;

/**
 * One table row. A root has one of the two fields set, and a leaf has both.
 */
final class ExceptionEntry
{
    public static final ExceptionEntry[] EMPTY = new ExceptionEntry[0];
    public final ProfileThread exceptionClass;
    public final ClassName thread;
    public final boolean useThreadName;

    public ExceptionEntry(ClassName pThread, ProfileThread pExceptionClass, boolean pUseThreadName) {
        this.thread = pThread;
        this.exceptionClass = pExceptionClass;
        this.useThreadName = pUseThreadName;
    }

    public long getValue(ThrowCountMeasure tab, boolean excludeFiltered) {
        return computeValue(tab, this.exceptionClass,
            this.thread, 0, excludeFiltered);
    }

    /**
     * A null class or thread matches all ranges on that side; keyStart is passed through mapIndex
     * before the lookup.
     */
    public static long computeValue(
        ThrowCountMeasure tab, ProfileThread eClass, ClassName eThread, int keyStart, boolean excludeFiltered)
    {
        return tab.getRanges().getCount(
            eClass, eThread, excludeFiltered, tab.mapIndex(keyStart));
    }

    /**
     * The field chosen by useThreadName must be non-null, or this throws NullPointerException.
     */
    public String getDisplayName() {
        if (this.useThreadName) {
            return this.thread.getName().getName();
        }
        else {
            return this.exceptionClass.getName();
        }
    }

    /**
     * Null fields become empty, e.g. a row with only a class of id 7 gives ";7".
     */
    public String getKeyString() {
        return
            (thread != null ? thread.getName().getName() : "") +
            ";" +
            (exceptionClass != null ? Integer.toString(exceptionClass.id) : "");
    }
}
