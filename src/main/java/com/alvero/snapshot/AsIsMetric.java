/*
 * Base for metrics whose values are displayed unchanged; getDisplayMode is final and always yields
 * VALUE_AS_IS, so subclasses supply only values and text.
 */
package com.alvero.snapshot;

import com.alvero.ui.ValueFormat;
import org.jetbrains.annotations.NotNull;

public abstract class AsIsMetric extends ProfileMetric {
    public AsIsMetric() {
    }

    @NotNull
    @Override
    public final ValueFormat getDisplayMode() {
        ValueFormat format = ValueFormat.VALUE_AS_IS;
        if (format == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return format;
        }
    }
}
