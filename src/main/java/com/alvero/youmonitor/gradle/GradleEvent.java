/*
 * Provides the common base for Gradle events: a shared Gradle icon and a filter that accepts any
 * GradleEvent, which covers GradleTask and GradleBuild.
 */
package com.alvero.youmonitor.gradle;

import com.alvero.ui.Icons;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFilter;

import javax.swing.Icon;

public abstract class GradleEvent extends Event {
    public static final Icon icon = Icons.loadEntry("/youmonitor/gradle.png", "Gradle");

    GradleEvent(long timestamp) {
        super(timestamp);
    }

    /**
     * Used by the timeline table model to keep only Gradle events when walking the event tree.
     */
    public static final EventFilter gradleFilter = event -> event instanceof GradleEvent;
}
