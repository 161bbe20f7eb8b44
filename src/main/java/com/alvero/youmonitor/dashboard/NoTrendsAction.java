/*
 * Disabled placeholder popup entry telling the user the selection has no trends; performing it
 * does nothing.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.youmonitor.actions.BasePanelAction;
import com.alvero.youmonitor.n.popup.DefaultPopup;

final class NoTrendsAction extends BasePanelAction<DefaultPopup> {

    public NoTrendsAction() {
        setEnabled(false);
        setNameAndMnemonic("There are no trends for selection");
    }

    @Override
    public void actionPerformed(DefaultPopup context) {
        // No performed action
    }
}
