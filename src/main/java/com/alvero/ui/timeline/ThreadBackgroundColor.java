/*
 * Dot icon whose fill is the thread state's color, read on every paint rather than fixed when the
 * icon is built. Black is passed to the superclass, a null state is rejected at construction, and
 * a null color throws when painting.
 */
package com.alvero.ui.timeline;

import com.alvero.ui.DotIcon;
import com.alvero.deadlock.ThreadState;

import java.awt.Color;

public final class ThreadBackgroundColor
    extends DotIcon
{
    private final ThreadState model;

    public ThreadBackgroundColor(ThreadState model)
    {
        super(Color.BLACK);

        if (model == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        this.model = model;
    }

    @Override
    protected Color fillColor()
    {
        final Color c = model.color;
        if (c == null) {
            throw new IllegalStateException("Method must not return null");
        }

        return c;
    }
}
