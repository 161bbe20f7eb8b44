/*
 * Runs the first enabled action among the ids bound to one keystroke, trying them in list order
 * and calling beforeAction on each.
 */
package com.alvero.n.actions;

import com.alvero.ui.SwingUtil;
import com.alvero.n.binding.UiContext;
import com.alvero.n.menu.AppFrame;
import com.alvero.report.UsageStatistics;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import org.jetbrains.annotations.NotNull;

final class ShortcutAction extends AbstractAction {
    private final ArrayList<? extends String> keys;
    final ActionRegistry registry;

    public ShortcutAction(ActionRegistry registry, @NotNull ArrayList<? extends String> keys) {
        this.registry = registry;
        this.keys = keys;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        AppFrame appFrame = source instanceof Component ? SwingUtil.findAncestorOrSelf(AppFrame.class, (Component) source) : null;
        // Set when the source sits inside an AppFrame whose lifecycle listener reports the menu
        // open; in that case only actions with keepOpenOnClick are tried.
        boolean menuClosed = appFrame != null && appFrame.getLifecycleListener().isMenuOpen();

        UiContext context = registry.context.getContext();
        for (String key : keys) {
            ActionItem action = registry.getAction(key);
            if (menuClosed && !action.isKeepOpenOnClick()) {
                continue;
            }

            // beforeAction is called before isEnabled is read; the loop stops at the first action
            // it performs and does nothing if none is enabled.
            action.beforeAction(context);
            if (action.isEnabled()) {
                UsageStatistics.current().recordUsage(action);
                action.performAction(context);
                return;
            }
        }
    }
}
