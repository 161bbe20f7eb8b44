/*
 * Popup action for the item table. It is enabled only while the table's single selection is an
 * ItemRef. When performed, it passes that item and the events panel obtained from EventNavigator
 * for the snapshot to the callback given at construction. The UiContext overrides cast to
 * ViewContext and delegate.
 */
package com.alvero.backtrace;

import com.alvero.actions.RecentSessionAction;
import com.alvero.snapshot.ItemRef;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.n.calltree2.EventNavigator;
import com.alvero.n.calltree2.EventsPanel;

import java.util.function.BiConsumer;

class ViewAction extends RecentSessionAction {

    /**
     * Callback supplied by ItemTablePanel, such as showing the item in the events table or the
     * timeline.
     */
    private final BiConsumer<ItemRef, EventsPanel> action;
    final ItemTablePanel panel;

    public ViewAction(ItemTablePanel panel, String title, BiConsumer<ItemRef, EventsPanel> action) {
        this.panel = panel;
        setNameAndMnemonic(title);
        this.action = action;
    }

    public void updateEnabled(ViewContext context) {
        if (context == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        // With no selection, or a non-ItemRef selection, the instanceof test fails and the action
        // is disabled.
        setEnabled((panel.table.getSingleSelected() instanceof ItemRef));
    }

    public void performAction(ViewContext context) {
        if (context == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        // The selection is read again here because it can change between the enabled update and
        // the perform call. If it is not an ItemRef, nothing happens.
        TreeNode node = panel.table.getSingleSelected();
        if (node instanceof ItemRef) {
            // The events panel is requested only after the selection check, so nothing is fetched
            // when there is no suitable item.
            action.accept((ItemRef) node, EventNavigator.getOrOpenTab(panel.source.snapshot));
        }
    }

    @Override
    public void perform(UiContext context) {
        if (context == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        performAction((ViewContext) context);
    }

    @Override
    public void updateEnabled(UiContext context) {
        if (context == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        updateEnabled((ViewContext) context);
    }

}
