/*
 * Subclasses supply the action, and createRefreshButton wraps it in a new "Refresh" button. The
 * button gets an icon, a tooltip saying the view does not refresh automatically, and registration
 * through SwingUtils. Each call builds a separate button and calls getAction again.
 */
package com.alvero.n.actions;

import com.alvero.n.tooltip.TooltipManager;
import com.alvero.ui.IconCache;
import com.alvero.ui.SwingUtils;

import javax.swing.JButton;
import javax.swing.JComponent;

public abstract class RefreshButtonFactory {

    public abstract ActionItem getAction();

    public JComponent createRefreshButton() {
       
        JButton button = SwingUtils.createButton("Refresh", null, getAction(), false);
        button.setIcon(IconCache.loadIcon("/toolbar-refresh-16.png"));
        TooltipManager.getInstance().setTooltipText(button,
            "Refresh this view.\n" +
            "It does not automatically refresh for performance considerations.\n"
        );
        SwingUtils.registerComponent(button);
        if (button == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return button;
    }
}
