/*
 * Tab-opening action for performance charts. createComponent first checks the snapshot kind. For a
 * vanilla HPROF snapshot it returns a centered notice instead of charts; otherwise it returns a
 * PerformanceChartsPanel over the snapshot. Settings and nodeSet are unused, and the action is
 * enabled only while the context has a record set from its tab.
 */
package com.alvero.actions;

import com.alvero.snapshot.SettingsState;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.ConfigHelpTopics;
import com.alvero.ui.FormPanel2;
import com.alvero.ui.HelpTopics;
import com.alvero.counters.ui.PerformanceChartsPanel;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import javax.swing.JComponent;

public final class PerformanceChartsTab extends OpenAction
{
	public PerformanceChartsTab()
	{
		super( true );
	}

	@Override
	protected final @NotNull JComponent createComponent( @NotNull SnapshotDatabase snapshot, SettingsState settings,
	                                                     int nodeSet )
	{
		if( snapshot.isVanillaHprof() )
		{
			// The notice reads as one sentence: the first help link, the label text, then the
			// second help link.
			return new FormPanel2()
					.addComponent( HelpAction.createHelpAction( HelpTopics.perfCharts, null, "Performance charts" ) )
					.addLabel( " are not available in " )
					.addComponent( HelpAction.createHelpAction( ConfigHelpTopics.hprofSnapshots, null, "HPROF snapshots" ) )
					.getCenteredPanel();
		}

		return new PerformanceChartsPanel( snapshot );
	}

	@Override
	protected Icon getIcon()
	{
		return PerformanceChartsPanel.ICON;
	}

	@Override
	protected final @NotNull String getTitle()
	{
		return "Performance Charts";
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
