/*
 * Tab-opening action for the threads view. createComponent builds a ThreadsPanel over the snapshot
 * database and ignores settings and nodeSet, with a fixed title and the panel's icon. The action
 * requires a record set from the context's tab, rechecked on each selection change.
 */
package com.alvero.actions;

import com.alvero.snapshot.SettingsState;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.deadlock.ThreadsPanel;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import javax.swing.JComponent;

public final class ThreadsTab extends OpenAction
{
	public ThreadsTab()
	{
		super( true );
	}

	@Override
	protected final @NotNull JComponent createComponent( @NotNull SnapshotDatabase snapshot, SettingsState settings,
	                                                     int nodeSet )
	{
		return new ThreadsPanel( snapshot );
	}

	@Override
	protected final @NotNull String getTitle()
	{
		return "Threads";
	}

	@Override
	protected Icon getIcon()
	{
		return ThreadsPanel.ICON;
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
