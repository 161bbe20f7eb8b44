/*
 * Opens a CPU view tab with settings derived for the selected method as a source.
 * SettingsState.deriveBySource combines the context's current what-if settings, the database
 * returned by clearFocusTarget and the method. The result is passed to a CpuView action's openTab.
 * The action is enabled only for CPU cost, with no selected record set, known class info and a
 * method present.
 */
package com.alvero.actions;

import com.alvero.snapshot.MethodProbe;
import com.alvero.snapshot.SettingsState;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.CostType;
import com.alvero.ui.TabbedPane;
import com.alvero.n.actions.ActionUtils;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import org.jetbrains.annotations.NotNull;

public final class WhatIfInvertedAction extends RecentSessionAction
{
	public final void openWhatIfInverted( @NotNull ViewContext vc )
	{
		TabbedPane panel = vc.getRequiredTabbedPane();

		MethodProbe method = vc.getMethod();

		// The database returned here is an input to the derived settings, so this call must come
		// before deriveBySource.
		SnapshotDatabase database = panel.clearFocusTarget();
		SettingsState state = (SettingsState) vc.getValue( ContextKey.WHAT_IF_SETTINGS );
		SettingsState derived = SettingsState.deriveBySource( state, database, method );
		ActionUtils.createAction( CpuView.class ).openTab( panel, derived );
	}

	public void updateEnabled( @NotNull ViewContext vc )
	{
		// Availability is tested with getMethodOrNull, while openWhatIfInverted itself reads the
		// method through getMethod.
		setEnabled( vc.getCostType() == CostType.CPU && vc.getSelectedRecordSet() == null && vc.getClassInfo() != null && vc.getMethodOrNull() != null );
	}

	@Override
	public void perform( @NotNull UiContext context )
	{
		openWhatIfInverted( (ViewContext) context );
	}

	@Override
	public void onSelectionChanged( @NotNull UiContext context )
	{
		updateEnabled( (ViewContext) context );
	}
}
