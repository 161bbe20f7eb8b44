/*
 * Moves keyboard focus between an ActionToolBar's children by one step backward or forward,
 * wrapping around at both ends.
 */
package com.alvero.n.actions;

import com.alvero.ui.SwingUtils;
import com.alvero.util.Asserts;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FocusMoveListener implements ActionListener {
    
    private final int direction;
    final ActionToolBar toolbar;

    public FocusMoveListener(ActionToolBar toolbar, int direction) {
        this.toolbar = toolbar;
        if ((direction != -1) && (direction != 1)) {
            Asserts.fail();
        }
        this.direction = direction;
    }

    public void actionPerformed(ActionEvent event) {
        final int componentCount = toolbar.getComponentCount();
        // Adding componentCount before the modulo keeps the index non-negative. With four buttons
        // and focus on the first, direction -1 gives (0 - 1 + 4) % 4 = 3. Nothing happens if no
        // child has focus.
        for (int i = componentCount - 1; i >= 0; i--) {
            Component component = toolbar.getComponent(i);
            if (component.isFocusOwner()) {
                SwingUtils.focusComponent(toolbar.getComponent((i + direction + componentCount) % componentCount));
                break;
            }
        }
    }
    
}
