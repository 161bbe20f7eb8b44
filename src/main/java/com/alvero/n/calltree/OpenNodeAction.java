/*
 * Renders the name cell of a call row and opens the event behind it. For a CallNode it draws the
 * method, the name, an "<Open>" link and a tooltip that summarises the aggregated events. For a
 * group it draws only the method. bindData opens the event that buildNodes stored in the node's
 * line field, and group rows do nothing.
 */
package com.alvero.n.calltree;

import com.alvero.probes.Table;
import com.alvero.snapshot.ItemRef;
import com.alvero.database.NodeKind;
import com.alvero.ui.AbstractDataRenderer;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.n.calltree2.EventNavigator;
import com.alvero.deadlock.Formats;
import com.alvero.n.tooltip.TooltipManager;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.TreeTable;
import com.alvero.util.StringUtils;
import com.alvero.util.UnexpectedValueException;

final class OpenNodeAction extends AbstractDataRenderer {
    final CallTreeModel owner;

    OpenNodeAction(CallTreeModel ownerRef) {
        owner = ownerRef;
    }

    @Override
    protected final void configure(CellRenderState params) {
        TreeNode obj = (TreeNode) params.value;
        if (obj instanceof CallNode) {
            CallNode node = (CallNode) obj;
            // The kind chosen here depends on the owning model's grouped flag at render time.
            node.method.render(this, owner.grouped ? NodeKind.EVENT_IN_GROUP : NodeKind.EVENT_PLAIN_LIST);
            String label = node.name;
            // An empty name is shown as a dimmed placeholder only in grouped mode, and in plain
            // mode the empty text is appended.
            if (owner.grouped && label.isEmpty()) {
                setAction("<no detail>", StyledColor.DIMMED);
            } else {
                appendText(StringUtils.toDisplayString(label));
            }
            if (params.focused) {
                // The payload gets the wrapped name only when it is longer than 50 characters, and
                // null otherwise.
                params.payload = TooltipManager.wrapText(label.length() > 50 ? label : null, 100);
            }
            addGap(Spacing.small);
            setAction("<Open>", StyledColor.LINK);
            if (params.focused) {
                // With a count of 0 or 1 the plain text is used, so the average division never
                // sees 0. For example, maxTime 2500000, count 4 and totalTime 12000 read "longest
                // (2ms) of 4 events (average 3 ms)".
                setToolTip(node.count < 2L ? "Open event" : "Open the longest (" + Formats.formatInteger(node.maxTime / 1000000L) + "ms) of " + Formats.formatInteger(node.count) + " events (average " + Formats.formatInteger(node.totalTime/ node.count / 1000L) + " ms)");
                return;
            }
            return;
        }
        if (obj instanceof MethodGroupNode) {
            ((MethodGroupNode) obj).method.render(this, NodeKind.GROUP_NODE);
            return;
        }
        throw new UnexpectedValueException(obj);
    }

    protected void openSource(TreeTable<? extends TreeNode> treeArg, TreeNode obj) {
        if (obj instanceof CallNode) {
            // line holds the status of the ref with the greatest lastTime and is used here as the
            // event id.
            int event = ((CallNode) obj).line;
            if (Table.shouldIgnoreRow(event)) { return; }
            EventNavigator.showEvent(new ItemRef(owner.session, event));
        }
    }

    @Override
    protected void bindData(TreeTable treeArg, Object obj) {
        openSource(treeArg, (TreeNode) obj);
    }
}
