/*
 * Opens the call tree at the selected row. For an aggregated row, it picks the smallest member
 * whose frame value is positive. The action is enabled only while a single tree row is selected.
 */
package com.alvero.n.calltree2;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.util.Asserts;
import com.alvero.util.PortHolder;
import org.jetbrains.annotations.NotNull;

final class ViewInCallTreeAction extends ActionItem<UiContext> {
    final CallTreePanel view;

    public ViewInCallTreeAction(CallTreePanel view) {
        this.view = view;
        this.setNameAndMnemonic("View in Call Tree");
    }

    @Override
    public final void performAction(@NotNull UiContext context) {
        Row selected = (Row)this.view.treeTable.getSingleSelected();
        if(selected == null) {
            Asserts.fail();
        }

        int row;
        if(selected instanceof AggregatedRow) {
            AggregatedRow group = (AggregatedRow)selected;
            // Smallest member row that has a frame, or 0 if none has one.
            PortHolder smallest = new PortHolder(2147483647);
            group.bits.forEach((member) -> {
                // Only members whose frame value is greater than 0 are considered.
                if(this.view.node.getFrameAt(member) > 0) {
                    smallest.set(Math.min(member, smallest.get()));
                }

                return true;
            });
            // Integer.MAX_VALUE still there means no member qualified, so row 0 is used. Example:
            // members {3, 7, 9} with frames only on 7 and 9 give 7.
            row = smallest.get() == 2147483647?0:smallest.get();
        } else {
            row = ((SingleRow)selected).row;
        }

        // Shows the call tree of the panel's table at the chosen row.
        this.view.window.showCallTree(this.view.node, row);
    }

    @Override
    public final void beforeAction(@NotNull UiContext context) {
        this.setEnabled(this.view.treeTable.getSingleSelected() != null);
    }
}
