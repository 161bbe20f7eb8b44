package com.alvero.legend;

import com.alvero.heap.model.ClassName;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.ProfileThread;

/**
 * One recorded throw/catch pair with its weight. The thread is never null; the exception class may
 * be null.
 */
public class ExceptionRange
{
    private final ThreadKey threadKey;
    public final ClassName exceptionClass;
    public final CallFrame throwFrame;
    public final CallFrame catchFrame;
    /**
     * Public and mutable. ExceptionRangeList adds it to its total only when ranges are loaded or
     * set, so later changes are not reflected there.
     */
    public long count;

    public ExceptionRange(
        ProfileThread pThread,
        CallFrame pThrowFrame, CallFrame pCatchFrame,
        com.alvero.deobfuscator.ClassName eExceptionClass, long weightSum)
    {
        if (pThread == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        // A null identity leaves exceptionClass null; otherwise it is converted to a ClassName.
        this.exceptionClass = eExceptionClass == null ? null : ClassName.of(eExceptionClass);
        this.throwFrame = pThrowFrame;
        this.catchFrame = pCatchFrame;
        this.count = weightSum;
        this.threadKey = new ThreadKey(pThread);
    }

    /**
     * Takes the exception class as given, without conversion.
     */
    protected ExceptionRange(
        ProfileThread pThread,
        CallFrame pThrowFrame, CallFrame pCatchFrame,
        ClassName eExceptionClass, long weightSum)
    {
        if (pThread == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        this.exceptionClass = eExceptionClass;
        this.throwFrame = pThrowFrame;
        this.catchFrame = pCatchFrame;
        this.count = weightSum;
        this.threadKey = new ThreadKey(pThread);
    }

    public final ProfileThread getThread() {
        ProfileThread result = threadKey.thread;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }
}
