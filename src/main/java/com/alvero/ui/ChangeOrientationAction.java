/*
 * Context-menu action that flips a SplitPane between side-by-side and stacked layout, then clears
 * the resize cursor on the pane.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import org.jetbrains.annotations.NotNull;

import java.awt.Cursor;

final class ChangeOrientationAction extends ActionItem<UiContext> {
    final SplitPane splitPane;

    public ChangeOrientationAction(final SplitPane splitPane) {
        super();
        this.splitPane = splitPane;
        setNameAndMnemonic("_Change Split Orientation");
    }

    @Override
    public void performAction(@NotNull final UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Any orientation other than LEFT_AND_RIGHT becomes LEFT_AND_RIGHT, and LEFT_AND_RIGHT
        // becomes TOP_AND_BOTTOM; setOrientation then revalidates and repaints.
        splitPane.setOrientation(
                splitPane.getOrientation() == Orientation.LEFT_AND_RIGHT ?
                Orientation.TOP_AND_BOTTOM : Orientation.LEFT_AND_RIGHT);
        // Replaces whatever resize cursor updateCursor last set, since the divider has just moved
        // to the other axis.
        splitPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
}
