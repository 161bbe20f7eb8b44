/*
 * Help action whose perform and static showHelp both hand off to DesktopUtils.openPath, so other
 * code can open help without a UI context.
 */
package com.alvero.actions;

import com.alvero.ui.DesktopUtils;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import org.jetbrains.annotations.NotNull;

public final class HelpAction2 extends ActionItem
{
	@Override
	public void perform( @NotNull UiContext context )
	{
		showHelp();
	}

	public static void showHelp()
	{
		DesktopUtils.openPath( "" );
	}
}
