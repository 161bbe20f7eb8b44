/*
 * Provides the controls for filtering threads: a name-pattern field and a checkbox for JVM and
 * agent internal threads. Changes to either one call the abstract onFilterChanged. createSelection
 * then combines the database, the field's current matcher and the checkbox state into a new
 * LiveStateFilter.
 */
package com.alvero.ui;

import com.alvero.settings.StringArrayPreference;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.timeline.LiveStateFilter;
import com.alvero.ui.timeline.ThreadFilter;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public abstract class ThreadStateFilterPanel extends JComponent {
	private final SnapshotDatabase filter;

	private final PatternField patternField;

	private final JCheckBox internalThreadsCheckBox;

	public ThreadStateFilterPanel(SnapshotDatabase filter) {
		if (filter == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		this.filter = filter;
		setLayout(new GridBagLayout());
		// The field's patterns are kept in the "thread-states-view.patterns" string-array
		// preference. Every matcher change from the field calls onFilterChanged.
		this.patternField = new PatternThreadFilterField(this, "Thr_ead",
				new StringArrayPreference("thread-states-view.patterns"), true);
		// The pattern field sits in grid column 0 and the checkbox in column 3. Both are anchored
		// west.
		add(this.patternField, new LayoutConstraints(0, 0, 1, 1, 0, 0, Anchor.WEST, Fill.NONE));
		this.internalThreadsCheckBox = SwingUtil.checkBox("_JVM & Agent internal threads");
		add(this.internalThreadsCheckBox, new LayoutConstraints(3, 0, 1, 1, 0, 0, Anchor.WEST, Fill.NONE,
			new Insets(0, Spacing.doubleLineHeight.pixels, 0, 0)));
		// Toggling the checkbox triggers the same callback as editing the pattern.
		this.internalThreadsCheckBox.addActionListener(event -> onFilterChanged());
	}

	/**
	 * Builds a new filter from the current control state on every call. It always uses
	 * ThreadFilter.LIVE_AND_FINISHED.
	 */
	public final LiveStateFilter createSelection() {
		LiveStateFilter liveFilter = new LiveStateFilter(this.filter, this.patternField.currentMatcher(),
				this.internalThreadsCheckBox.isSelected(), ThreadFilter.LIVE_AND_FINISHED);
		if (liveFilter == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return liveFilter;
	}

	/**
	 * Called after the pattern or the checkbox changes. Implementations can call createSelection
	 * to read the new state.
	 */
	public abstract void onFilterChanged();
}
