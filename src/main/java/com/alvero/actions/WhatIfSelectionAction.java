/*
 * Opens a CPU view tab with settings derived for the selected call frame.
 * SettingsState.deriveWithFrame combines the context's current what-if settings, the database
 * returned by clearFocusTarget and the frame. The result is passed to a CpuView action's openTab.
 * The action is enabled only for CPU cost, with no selected record set, known class info and a
 * selected frame whose index is not zero.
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
import org.jetbrains.annotations.NotNull;

public final class WhatIfSelectionAction extends RecentSessionAction
{
	public final void openWhatIfSelection( @NotNull ViewContext vc )
	{
		TabbedPane panel = vc.getRequiredTabbedPane();

		CallFrame frame = vc.getCallFrame();
		if( frame == null )
			Asserts.fail();

		// The database returned here is an input to the derived settings, so this call must come
		// before deriveWithFrame.
		SnapshotDatabase database = panel.clearFocusTarget();
		SettingsState state = (SettingsState) vc.getValue( ContextKey.WHAT_IF_SETTINGS );
		SettingsState derived = SettingsState.deriveWithFrame( state, database, frame );
		ActionUtils.createAction( CpuView.class ).openTab( panel, derived );
	}

	public void updateEnabled( @NotNull ViewContext vc )
	{
		// A frame with index 0 leaves the action disabled even when every other condition holds.
		setEnabled( vc.getCostType() == CostType.CPU && vc.getSelectedRecordSet() == null && vc.getClassInfo() != null && vc.getCallFrame() != null && vc.getCallFrame().getIndex() != 0 );
	}

	@Override
	public void perform( @NotNull UiContext context )
	{
		openWhatIfSelection( (ViewContext) context );
	}

	@Override
	public void onSelectionChanged( @NotNull UiContext context )
	{
		updateEnabled( (ViewContext) context );
	}
}
