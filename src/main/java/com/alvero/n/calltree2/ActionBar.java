/*
 * Dialog whose action row holds a copy-to-clipboard action for its own table, followed by the OK
 * action.
 */
package com.alvero.n.calltree2;

import com.alvero.ui.ActionsDialog;

import java.util.Collections;

class ActionBar extends ActionsDialog {
    public ActionBar() {
        setActionList(Collections.singletonList(new CopyToClipboardAction(this)));
        addActionList(Collections.singletonList(getOkAction()));
    }
}
