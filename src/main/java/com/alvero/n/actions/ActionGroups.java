/*
 * Looks up named action groups in the shared ActionRegistry for popup menus and export/copy
 * actions, and returns them with a fixed context type. Every public accessor goes through
 * findGroup with a fixed id. Each throws IllegalStateException when the registry has no group
 * under that id, so callers never receive null. The memory popup group is also passed through
 * ExpandAction.buildExpandMenu with the caller's ExpandMode before it is returned.
 */
package com.alvero.n.actions;

import com.alvero.actions.ExpandAction;
import com.alvero.actions.ExpandMode;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;

public abstract class ActionGroups {

    public static ActionGroup<ViewContext> cpuPopupGroup() {
        // The cast to ViewContext is unchecked. Because of erasure, a group registered with
        // another context type still passes here and only fails later, where its actions use the
        // context.
        ActionGroup<ViewContext> res = (ActionGroup<ViewContext>) findGroup("CpuPopupGroup");
        if (res == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return res;
    }

    public static ActionGroup<ViewContext> memPopupGroup(ExpandMode mode) {
        if (mode == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The result is whatever buildExpandMenu returns for the registered group and mode, so a
        // null from that builder is reported the same way as a missing group.
        ActionGroup<ViewContext> res = ExpandAction.buildExpandMenu((ActionGroup<ViewContext>) findGroup("MemPopupGroup"), mode);
        if (res == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return res;
    }

    public static ActionGroup<ViewContext> minimalisticPopupGroup() {
        ActionGroup<ViewContext> res = (ActionGroup<ViewContext>) findGroup("MinimalisticPopupGroup");
        if (res == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return res;
    }

    public static ActionGroup<?> minimalisticPopupGroup2() {
        // Unlike the other accessors, this one casts nothing and leaves the context type to the
        // caller.
        ActionGroup<?> res = findGroup("MinimalisticPopupGroup2");
        if (res == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return res;
    }
    
    public static ActionGroup<ViewContext> memWithMethodsPopupGroup() {
        ActionGroup<ViewContext> res = (ActionGroup<ViewContext>) findGroup("MemWithMethodsPopupGroup");
        if (res == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return res;
    }

    public static ActionGroup<UiContext> exportAndCopyGroup() {
        ActionGroup<UiContext> res = (ActionGroup<UiContext>) findGroup("ExportAndCopyGroup");
        if (res == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return res;
    }

    private static ActionGroup<?> findGroup(String actionId) {
        if (actionId == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return ActionRegistry.getInstance().getActionGroup(actionId);
    }
}
