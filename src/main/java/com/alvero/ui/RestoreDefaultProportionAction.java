/*
 * Context-menu action that returns a SplitPane's divider to its stored default, the value last
 * given to setProportion, undoing drags that changed only the applied proportion.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import org.jetbrains.annotations.NotNull;

import java.awt.Cursor;

final class RestoreDefaultProportionAction extends ActionItem<UiContext> {
    final SplitPane splitPane;

    public RestoreDefaultProportionAction(final SplitPane splitPane) {
        super();
        this.splitPane = splitPane;
        setNameAndMnemonic("_Restore Default Split Proportion");
    }

    @Override
    public void performAction(@NotNull final UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Passing the stored field rather than the applied value is what resets a dragged divider.
        splitPane.applyProportion(splitPane.proportion);
        splitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
}
