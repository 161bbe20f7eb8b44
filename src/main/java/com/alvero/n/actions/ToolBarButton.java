/*
 * A toolbar button that ignores action events while it is not showing. After firing, it always
 * disarms its model, even when the action throws, so the button never stays armed.
 */
package com.alvero.n.actions;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.JButton;

class ToolBarButton extends JButton {

    final ActionToolBar toolbar;

    ToolBarButton(ActionToolBar toolbar, Action action) {
        super(action);
        this.toolbar = toolbar;
    }

    @Override
    protected void fireActionPerformed(ActionEvent event) {
        if (!isShowing()) {
            return;
        }

        try {
           super.fireActionPerformed(event);
        } finally {
            ButtonModel model = getModel();
            model.setArmed(false);
        }
    }

}
