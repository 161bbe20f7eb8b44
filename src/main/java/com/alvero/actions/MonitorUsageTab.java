/*
 * Tab-opening action for the monitor usage view. createComponent wraps the snapshot database in a
 * MonitorUsagePanel and ignores settings and nodeSet, while the title and icon are fixed values.
 * The action is enabled only while the context yields a record set from its tab, and this is
 * rechecked on each selection change.
 */
package com.alvero.actions;

import com.alvero.snapshot.SettingsState;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.deadlock.MonitorUsagePanel;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import javax.swing.JComponent;

public final class MonitorUsageTab extends OpenAction
{
	public MonitorUsageTab()
	{
		super( true );
	}

	@Override
	protected final @NotNull JComponent createComponent( @NotNull SnapshotDatabase snapshot, SettingsState settings, int nodeSet )
	{
		return new MonitorUsagePanel( snapshot );
	}

	@Override
	protected Icon getIcon()
	{
		return MonitorUsagePanel.ICON;
	}

	@Override
	protected final @NotNull String getTitle()
	{
		return "Monitor Usage";
	}

	public final void updateEnabled( @NotNull ViewContext vc )
	{
		setEnabled( vc.getRecordSetFromTab() != null );
	}

	@Override
	public void onSelectionChanged( @NotNull UiContext context )
	{
		updateEnabled( (ViewContext) context );
	}
}
