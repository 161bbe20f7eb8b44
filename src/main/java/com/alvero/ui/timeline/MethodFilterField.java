/*
 * Method pattern field that turns each pattern change into the session's method filter.
 */
package com.alvero.ui.timeline;

import com.alvero.settings.StringArrayPreference;
import com.alvero.ui.PatternField;

import java.util.regex.Matcher;

class MethodFilterField
    extends PatternField {
    final ThreadStatePanel owner;
    final StatesFilterPanel panel;

    MethodFilterField(StatesFilterPanel eventsFilterPanel, String text, StringArrayPreference patternsPreference, boolean primaryFlag, boolean secondaryFlag, ThreadStatePanel threadStatePanel) {
        super(text, patternsPreference, primaryFlag, secondaryFlag);
        this.panel = eventsFilterPanel;
        this.owner = threadStatePanel;
    }

    @Override
    protected void onMatcherChanged(Matcher m) {
        // A null matcher clears the method filter by passing null on; otherwise the matcher is
        // wrapped with the session database into a FilterMatcher.
        FilterMatcher filterMatcher =
            m != null ? new FilterMatcher(panel.owner.session.database,
                m) : null;

        panel.owner.session.setMethodFilter(filterMatcher);
    }
}
