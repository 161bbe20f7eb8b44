/*
 * Callback that receives each new timeline selection, or null once it is cleared.
 */
package com.alvero.ui.timeline;

import org.jetbrains.annotations.Nullable;

interface SelectionListener2 {
    void selectionChanged(@Nullable TimelineSelection selection);
}
