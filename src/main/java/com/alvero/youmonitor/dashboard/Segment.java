/*
 * Immutable pie segment holding a fill color, label text and a share of the full circle. The share
 * must lie between 0 and 1, and the negated comparisons also make NaN fail the assertion.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.util.Asserts;

import java.awt.Color;

public final class Segment {
    public final Color color;

    public final String label;

    public final double fraction;

    public Segment(Color color, String label, double fraction) {
        if (color == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (label == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        if (!(fraction >= 0)) Asserts.fail();

        if (!(fraction <= 1)) Asserts.fail();

        this.color = color;

        this.label = label;

        this.fraction = fraction;
    }
}
