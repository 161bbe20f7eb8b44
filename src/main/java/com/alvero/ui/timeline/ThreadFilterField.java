/*
 * Thread pattern field whose changes re-run the panel's combined filter.
 */
package com.alvero.ui.timeline;

import com.alvero.settings.StringArrayPreference;
import com.alvero.ui.PatternField;

import java.util.regex.Matcher;

class ThreadFilterField
    extends PatternField {
    final ThreadStatePanel owner;
    final StatesFilterPanel panel;

    ThreadFilterField(StatesFilterPanel eventsFilterPanel, String text, StringArrayPreference patternsPreference, boolean primaryFlag, boolean secondaryFlag, ThreadStatePanel threadStatePanel) {
        super(text, patternsPreference, primaryFlag, secondaryFlag);
        this.panel = eventsFilterPanel;
        this.owner = threadStatePanel;
    }

    @Override
    protected void onMatcherChanged(Matcher m) {
        // The new matcher is ignored, because applyFilter rereads this field's currentMatcher
        // along with the state combo and the internal-threads check box.
        this.panel.applyFilter();
    }
}
