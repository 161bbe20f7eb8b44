/*
 * Shows a popup menu whose items are rebuilt from an action group each time it opens, using the UI
 * context of a target component. show records the menu in the static current field, attaches the
 * shared ancestor listener to the component and stores the invocation point, then populates and
 * displays. On close or cancel, PopupMenuHandler removes the items and the listener and clears
 * current. hideCurrent closes whichever popup is open.
 */
package com.alvero.n.actions;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

import com.alvero.n.binding.ContextFactory;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.UiContext;
import com.alvero.n.tooltip.TooltipManager;

/**
 * The class is responsible for storing the invocation point, attaching popup menu listener, etc
 */
public class ContextPopupMenu extends JPopupMenu {

    /**
     * This component supplies the context for the items, and its removal from the hierarchy hides
     * the menu; it can differ from the invoker passed to show.
     */
    final JComponent component;

    final private ActionGroup<?> group;

    /**
     * This listener will uninstall current context popup when its component is removed from UI hierarchy.
     */
    static final PopupAncestorListener ancestorListener = new PopupAncestorListener();

    /**
     * Holds the popup now showing, if any. A new show replaces it, and a closing popup clears it.
     */
    static ContextPopupMenu current;

    public ContextPopupMenu(ActionGroup<?> group, JComponent component) {
        super();

        if (group == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (component == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        this.group = group;
        this.component = component;
        addPopupMenuListener(new PopupMenuHandler(this));

    }

    public static void hideCurrent() {
        if (current != null) {
            current.setVisible(false);
        }
    }

    @Override
    public void show(Component invoker, int x, int y) {
        if (invoker == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        TooltipManager.getInstance().dismiss();
        current = this;

        component.addAncestorListener(ancestorListener);

        Point point = new Point(x, y);

        // The same Point object is stored on a Swing invoker and on the menu itself.
        if (invoker instanceof JComponent) {
            ((JComponent) invoker).putClientProperty(ContextKey.POPUP_INVOCATION_POINT, point);
        }

        putClientProperty(ContextKey.POPUP_INVOCATION_POINT, point);

        UiContext context = ContextFactory.current().getContext(component);

        // Items are added on every show and removed on close, so each opening reflects the context
        // at that moment.
        ActionMenu.populate(group, context, this, this, true);

        super.show(invoker, x, y);
    }

    public static ContextPopupMenu getCurrent() {
        return current;
    }

}
