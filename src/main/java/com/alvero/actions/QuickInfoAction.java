package com.alvero.actions;

import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.util.CleanupException;
import com.alvero.util.Dialogs;
import org.jetbrains.annotations.NotNull;

import java.awt.Dimension;

/**
 * Shows a Quick Info dialog for the current selection, and is enabled only when the context has a
 * selection.
 */
public final class QuickInfoAction extends RecentSessionAction
{
	public void showQuickInfo( @NotNull ViewContext vc )
	{
		QuickInfoPanel panel;

		try
		{
			panel = new QuickInfoPanel( vc );
		}
		catch( CleanupException ex )
		{
			// Building the panel can fail with CleanupException; its message is shown as an info
			// dialog and the Quick Info dialog is not opened.
			Dialogs.showInfo( ex.getMessage() );
			return;
		}

		Dimension d = panel.getPreferredSize();
		// Caps the preferred size at 900 by 800 while keeping smaller dimensions; for example, a
		// 1200 by 600 preference becomes 900 by 600.
		panel.setPreferredSize( new Dimension( Math.min( 900, d.width ), Math.min( 800, d.height ) ) );
		panel.showDialog( "Quick Info" );
	}

	public void updateEnabled( @NotNull ViewContext vc )
	{
		setEnabled( vc.hasSelection() );
	}

	@Override
	public void perform( @NotNull UiContext context )
	{
		showQuickInfo( (ViewContext) context );
	}

	@Override
	public void onSelectionChanged( @NotNull UiContext context )
	{
		updateEnabled( (ViewContext) context );
	}
}
