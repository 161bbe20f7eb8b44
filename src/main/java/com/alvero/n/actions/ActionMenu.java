/*
 * Provides a Swing menu whose items are rebuilt from an ActionGroup. The constructor attaches a
 * MenuSelectionListener, which calls populate each time the menu opens. populate turns each listed
 * action into a submenu, a separator, a provided component, or a plain, check or radio item. The
 * mnemonicsDisabled flag is passed to every item it builds and also blocks mnemonics on this menu.
 * Action property changes reach the menu through a weakly held ActionPropertyListener.
 */
package com.alvero.n.actions;

import com.alvero.ProfilerConfig;
import com.alvero.n.binding.UiContext;
import com.alvero.util.UnexpectedValueException;

import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"AbstractMethodCallInConstructor"})
public final class ActionMenu extends JMenu {
    final boolean mnemonicsDisabled;

    public ActionMenu(@NotNull ActionGroup action, boolean mnemonicsDisabled) {
        // Set before setAction, because setAction runs configurePropertiesFromAction, which may
        // reach setMnemonic and needs the flag already in place.
        this.mnemonicsDisabled = mnemonicsDisabled;
        setAction(action);
        addMenuListener(new MenuSelectionListener(this));
    }

    static boolean isScreenMenuBar() {
        // True only on macOS when the apple.laf.useScreenMenuBar system property is set to true.
        return ProfilerConfig.isMacOs && Boolean.getBoolean("apple.laf.useScreenMenuBar");
    }

    @Override
    protected void configurePropertiesFromAction(Action action) {
        super.configurePropertiesFromAction(action);
        ActionUtils.configureButton(this, (ActionItem<?>) action, mnemonicsDisabled);
    }

    @Override
    public void setMnemonic(int mnemonic) {
        if (!mnemonicsDisabled) {
            super.setMnemonic(mnemonic);
        }
    }

    public static void populate(@NotNull ActionGroup actionGroup, @NotNull UiContext context, @NotNull JComponent menu, @NotNull JPopupMenu popupMenu, boolean mnemonicsDisabled) {
        for (Object entry : ActionUtils.buildActionList(actionGroup, context)) {
            ActionItem<?> action = (ActionItem<?>) entry;
            if (action instanceof ActionGroup) {
                menu.add(new ActionMenu((ActionGroup) action, mnemonicsDisabled));
            } else if (action.getActionType() == ActionType.SEPARATOR) {
                popupMenu.addSeparator();
                // addSeparator appends at the end, so the last popup component is the separator
                // just created; it is then registered with the action's name.
                JSeparator separator = (JSeparator) popupMenu.getComponent(popupMenu.getComponentCount() - 1);
                ActionItem.STRING_REGISTRY.register(separator, action.getName2());
            } else if (action instanceof ComponentProvider) {
                // Such an action supplies its own component, which is added unchanged and recorded
                // as the action's peer.
                JComponent component = ((ComponentProvider) action).getProvidedComponent();
                //noinspection unchecked
                action.setPeer(component);
                menu.add(component);
            } else {
                ActionType actionType = action.getActionType();
                JMenuItem item;
                if (actionType == ActionType.PLAIN) {
                    item = new PlainMenuItem(action, context, mnemonicsDisabled);
                } else if (actionType == ActionType.CHECK) {
                    item = new ActionCheckBoxMenuItem(action, mnemonicsDisabled);
                } else if (actionType == ActionType.RADIO) {
                    item = new RadioMenuItem(action, mnemonicsDisabled);
                } else {
                    // At this point, any action type other than PLAIN, CHECK or RADIO is rejected.
                    throw new UnexpectedValueException(actionType);
                }
                menu.add(item);
            }
        }
    }

    @NotNull
    @Override
    protected PropertyChangeListener createActionPropertyChangeListener(Action action) {
        return new ActionPropertyListener(this);
    }
}
