/*
 * Holds two colors as an immutable pair; the constructor rejects a null in either position with
 * IllegalArgumentException, so both fields are never null.
 */
package com.alvero.ui.laf;

import java.awt.Color;

public final class ColorPair 
{
    public final Color first;
    public final Color second;

    public ColorPair(Color first, Color second)
    {
        if (first == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }
        if (second == null) { throw new IllegalArgumentException("Parameter 2 must not be null"); }

        this.first = first;
        this.second = second;
    }
}
