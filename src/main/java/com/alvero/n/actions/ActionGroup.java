/*
 * Holds an ordered, mutable list of child actions that menus expand instead of performing.
 * ActionRegistry fills groups from XML, and ActionMenu walks getActions() to build menu items.
 * Separators are the only entries that may repeat, so the shared SEPARATOR can be added any number
 * of times, while adding any other action equal to one already present is rejected.
 */
package com.alvero.n.actions;

import com.alvero.n.binding.UiContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ActionGroup<ContextType extends UiContext> extends ActionItem<ContextType> {
    /**
     * A single shared unnamed separator, added each time putNameValue(null) is called.
     */
    public static final SeparatorAction SEPARATOR = new SeparatorAction(null);
    public static final String POPUP_KEY = "ykPopup";

    private final ArrayList<ActionItem<? super ContextType>> actions = new ArrayList<ActionItem<? super ContextType>>();

    public ActionGroup() {
    }

    /**
     * Copies the child references one at a time through addAction, so the duplicate check applies
     * to them.
     */
    public ActionGroup(@NotNull ActionGroup<? super ContextType> contextTypeActionGroup) {
        this();
        for (ActionItem<? super ContextType> action : contextTypeActionGroup.getActions()) {
            addAction(action);
        }
    }

    public ActionGroup(@NotNull List<? extends ActionItem<? super ContextType>> actions) {
        this();
        for (ActionItem<? super ContextType> action : actions) {
            addAction(action);
        }
    }

    public final void addAction(@NotNull ActionItem<? super ContextType> action) {
        if (action.getActionType() != ActionType.SEPARATOR && actions.contains(action)) {
            throw new IllegalArgumentException("action is already in the group: " + action);
        }
        actions.add(action);
    }

    public final void addAction(@NotNull ActionItem<? super ContextType> action, int index) {
        if (action.getActionType() != ActionType.SEPARATOR && actions.contains(action)) {
            throw new IllegalArgumentException("action is already in the group: " + action);
        }
        // Inserts before the item now at index; an index outside 0..size makes ArrayList throw.
        actions.add(index, action);
    }

    public final void removeAction(@NotNull ActionItem action) {
        if (!actions.contains(action)) {
            throw new IllegalArgumentException("action isn't in the group: " + action);
        }
        // Removes only the first equal entry, which matters when a separator appears more than
        // once.
        actions.remove(action);
    }

    public final void clear() {
        actions.clear();
    }

    /**
     * A null name adds the shared plain SEPARATOR; any other string, even an empty one, adds a
     * fresh labeled separator.
     */
    public final void putNameValue(@Nullable String nameValue) {
        addAction(nameValue == null ? SEPARATOR : new SeparatorAction(nameValue));
    }

    public final void addSeparator() {
        putNameValue(null);
    }

    @NotNull
    public final List<? extends ActionItem<? super ContextType>> getActions() {
        // Returns the live backing list, so removing through its iterator, as
        // ActionRegistry.pruneActions does, changes this group.
        return actions;
    }

    public final int getActionCount() {
        return actions.size();
    }

    public final boolean isPopup() {
        // A group on which setPopup was never called has no stored value and counts as not a
        // popup.
        Object c = getValue(POPUP_KEY);
        if (c == null) {
            return false;
        }
        return (Boolean) c;
    }

    public final void setPopup(boolean popup) {
        putValue(POPUP_KEY, popup);
    }

    @Override
    public final void performAction(@NotNull ContextType context) {
        throw new UnsupportedOperationException();
    }
}
