/*
 * Action that opens a what-if CPU view for the call frame selected in the current view.
 * beforeAction enables it through updateEnabled. performAction takes the tabbed pane, call frame
 * and current what-if settings from the context, and derives new settings with the frame and its
 * source snapshot. It then has the CPU view action open the result in the same tabbed pane.
 */
package com.alvero.actions;

import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.SettingsState;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.CostType;
import com.alvero.ui.TabbedPane;
import com.alvero.n.actions.ActionUtils;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.util.Asserts;

public final class WhatIfAction extends RecentSessionAction {
    @Override
    public void performAction(UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        performWhatIf((ViewContext) context);
    }

    @Override
    public void beforeAction(UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        updateEnabled((ViewContext) context);
    }

    public final void performWhatIf(ViewContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        TabbedPane tabs = context.getRequiredTabbedPane();
        CallFrame callFrame = context.getCallFrame();
        // updateEnabled enables the action only when there is a non-null frame, so a null here
        // goes to Asserts.fail.
        if (callFrame == null) {
            Asserts.fail();
        }
        // The snapshot returned by clearFocusTarget becomes, together with the frame, the source
        // for the derived settings.
        SnapshotDatabase controller = tabs.clearFocusTarget();
        // The value under ContextKey.WHAT_IF_SETTINGS is cast to SettingsState; a value of another
        // type fails here with ClassCastException.
        SettingsState settings = SettingsState.deriveWithFrameSource((SettingsState) context.getValue(ContextKey.WHAT_IF_SETTINGS),
                controller, callFrame);
        // The CPU view is obtained as an action instance and opens the what-if view in the same
        // tabbed pane.
        CpuView cpuView = ActionUtils.createAction(CpuView.class);
        cpuView.openWhatIf(tabs, settings);
    }

    /**
     * Enabled only for CPU cost with no record set of a selected compare tab, class info, and a call frame whose index
     * is not 0, so frame 0 never qualifies.
     */
    public void updateEnabled(ViewContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The && chain short-circuits, so getIndex runs only after getCallFrame has returned
        // non-null.
        setEnabled(context.getCostType() == CostType.CPU && context.getSelectedRecordSet() == null &&
                context.getClassInfo() != null && context.getCallFrame() != null &&
                context.getCallFrame().getIndex() != 0);
    }
}
