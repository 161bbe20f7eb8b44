/*
 * Caches the result of compute on the first get and reuses it until invalidate; the next get after
 * that calls compute again.
 */
package com.alvero.util;

public abstract class LazyFloat
{

    private boolean computed = false;
    private float value;

    public LazyFloat()
    {
    }

    public final float get()
    {
        if(!computed)
        {
            value = compute();
            computed = true;
        }
        return value;
    }

    public final void invalidate()
    {
        computed = false;
    }

    protected abstract float compute();
}
