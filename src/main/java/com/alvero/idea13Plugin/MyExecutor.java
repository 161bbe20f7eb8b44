/*
 * Registers a "Profile" launch action with the IDE: MyExecutor describes the action (its id,
 * texts, icons and help topic), and MyRunner accepts only runs started under the same id. Both
 * icon methods choose between the SVG and PNG resources from Plugin.SVG_ICONS_SUPPORTED. That flag
 * is only set in Plugin.initComponent; until then it holds its default of false, and the PNG icon
 * is returned.
 */
package com.alvero.idea13Plugin;

import com.intellij.execution.ExecutionBundle;
import com.intellij.execution.Executor;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.wm.ToolWindowId;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public final class MyExecutor extends Executor {
    @NonNls
    public static final String EXECUTOR_ID = "Profile ";

    @Override
    @NotNull
    public String getStartActionText() {
        return "Profile";
    }

    @Override
    public String getToolWindowId() {
        // Output is shown in the regular Run tool window, not in a tool window of its own.
        return ToolWindowId.RUN;
    }

    @Override
    @NotNull
    public Icon getToolWindowIcon() {
        Icon result = Plugin.SVG_ICONS_SUPPORTED
            ? IconLoader.getIcon("/com/alvero/idea13Plugin/profile.svg")
            : IconLoader.getIcon("/com/alvero/idea13Plugin/profile.png");
        return result;
    }

    @Override
    @NotNull
    public Icon getIcon() {
        Icon result = Plugin.SVG_ICONS_SUPPORTED
            ? IconLoader.getIcon("/com/alvero/idea13Plugin/profile.svg")
            : IconLoader.getIcon("/com/alvero/idea13Plugin/profile.png");
        return result;
    }

    @Override
    public Icon getDisabledIcon() {
        return null;
    }

    @Override
    public String getDescription() {
        return ExecutionBundle.message("standard.runner.description", new Object[0]);
    }

    @Override
    @NotNull
    public String getActionName() {
        return EXECUTOR_ID;
    }

    @Override
    @NotNull
    public String getId() {
        return EXECUTOR_ID;
    }

    @Override
    @NotNull
    public String getContextActionId() {
        return "ProfileClass ";
    }

    @Override
    @NotNull
    public String getHelpId() {
        return "ideaInterface.run";
    }
}
