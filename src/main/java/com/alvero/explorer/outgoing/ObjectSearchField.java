/*
 * Search box for the outgoing references view. Each pattern change stores the new matcher on the
 * owner and reruns the object filter inside a progress dialog. The tree is then refreshed on the
 * event thread.
 */
package com.alvero.explorer.outgoing;

import com.alvero.settings.StringArrayPreference;
import com.alvero.ui.PatternField;
import com.alvero.ui.ProgressDialog;

import java.awt.EventQueue;
import java.util.regex.Matcher;

class ObjectSearchField extends PatternField {
    final OutgoingReferences owner;

    ObjectSearchField(OutgoingReferences owner, String hint, StringArrayPreference history, boolean flag) {
        super(hint, history, flag);
        this.owner = owner;
    }

    @Override
    protected void onMatcherChanged(Matcher matcher) {
        owner.filterMatcher = matcher;
        new ProgressDialog("Looking for Objects...", 0, (tracker) -> {
            // The value from getHeaderRowCount is used as the sort column. When it is -1, the sort
            // order passed along is 0.
            int sortColumn = owner.tree.getHeaderRowCount();
            owner.filterObjects(sortColumn, sortColumn != -1 ? owner.tree.getColumnOffset(sortColumn) : 0);
            EventQueue.invokeLater(owner.tree::refreshTree);
        });
    }
}
