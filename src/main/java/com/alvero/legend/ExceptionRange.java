package com.alvero.legend;

import com.alvero.heap.model.ClassName;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.ProfileThread;

/**
 * One recorded throw/catch pair with its weight. The exception class is never null; thread may be
 * null.
 */
public class ExceptionRange
{
    private final ExceptionClassKey classKey;
    public final ClassName thread;
    public final CallFrame throwFrame;
    public final CallFrame catchFrame;
    /**
     * Public and mutable. ExceptionRangeList adds it to its total only when ranges are loaded or
     * set, so later changes are not reflected there.
     */
    public long count;

    public ExceptionRange(
        ProfileThread pExceptionClass,
        CallFrame pThrowFrame, CallFrame pCatchFrame,
        com.alvero.deobfuscator.ClassName eThread, long weightSum)
    {
        if (pExceptionClass == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        // A null identity leaves thread null; otherwise it is converted to a ClassName.
        this.thread = eThread == null ? null : ClassName.of(eThread);
        this.throwFrame = pThrowFrame;
        this.catchFrame = pCatchFrame;
        this.count = weightSum;
        this.classKey = new ExceptionClassKey(pExceptionClass);
    }

    /**
     * Takes thread as given, without conversion.
     */
    protected ExceptionRange(
        ProfileThread pExceptionClass,
        CallFrame pThrowFrame, CallFrame pCatchFrame,
        ClassName eThread, long weightSum)
    {
        if (pExceptionClass == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        this.thread = eThread;
        this.throwFrame = pThrowFrame;
        this.catchFrame = pCatchFrame;
        this.count = weightSum;
        this.classKey = new ExceptionClassKey(pExceptionClass);
    }

    public final ProfileThread getExceptionClass() {
        ProfileThread result = classKey.exceptionClass;
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }
}
