package com.alvero.n.actions;

import com.alvero.ProfilerConfig;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

import javax.swing.Icon;
import javax.swing.JMenuItem;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the menu item weakly, so long-lived actions do not keep rebuilt menu items reachable. It
 * unregisters on the first event after the item is collected. Only name, enabled, icon and
 * mnemonic changes are applied.
 */
class ActionPropertyListener implements PropertyChangeListener {
    protected final WeakReference<JMenuItem> itemRef;

    public ActionPropertyListener(@NotNull JMenuItem menuItem) {
        this.itemRef = new WeakReference<>(menuItem);
    }

    @Override
    public void propertyChange(@NotNull PropertyChangeEvent e) {
        JMenuItem menuItem = itemRef.get();
        if (menuItem == null) {
            // GC
            ((ActionItem<?>) e.getSource()).removePropertyChangeListener(this);
            return;
        }

        String propertyName = e.getPropertyName();

        if (ActionItem.NAME.equals(propertyName)) {
            menuItem.setText((String) e.getNewValue());
            menuItem.repaint();
        } else if ("enabled".equals(propertyName)) {
            menuItem.setEnabled((Boolean) e.getNewValue());
            menuItem.repaint();
        } else if (ActionItem.SMALL_ICON.equals(propertyName)) {
            // Sets the icon for this menu item to the specified icon. The icon displayed on the menu item is used to create the disabled icon,
            // unless a value was explicitly specified using setDisabledIcon. Note that if you wish to have different icons for normal and selected
            // states, you should specify those icons directly by using setIcon and setSelectedIcon.
            menuItem.setIcon((Icon) e.getNewValue());
            menuItem.invalidate();
            menuItem.repaint();
        } else if ("MnemonicKey".equals(propertyName) && !ProfilerConfig.isMacOs) {
            menuItem.setMnemonic((Integer) e.getNewValue());
            menuItem.invalidate();
            menuItem.repaint();
        }
    }
}
