/*
 * Opens the selected heap objects in a new tab. A single selected object becomes a one-element set
 * titled by its formatted id. Otherwise the static openObjectsInTab fills a set from the display
 * group; other code can call it with just a group, a tabbed pane and a snapshot.
 */
package com.alvero.actions;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.HeapObjectsPanel;
import com.alvero.ui.DisplayItem;
import com.alvero.ui.TabbedPane;
import com.alvero.ui.UndoManager;
import com.alvero.n.binding.ContextFactory;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.util.Dialogs;
import com.alvero.util.StringUtils;
import org.jetbrains.annotations.NotNull;

public final class RetainedObjectsAction extends RecentSessionAction
{
	public void openObjects( @NotNull ViewContext vc )
	{
		TabbedPane tabbedPane = vc.getRequiredTabbedPane();

		int singleObject = vc.getMemObjectId();
		HeapSnapshot snapshot = vc.getRequiredRecordSet();

		if( singleObject != 0 )
		{
			String prefix = "Object ";
			String label = snapshot.formatObjectId( singleObject );

			SnapshotObject set = snapshot.newObjectSet();
			set.add( singleObject );

			UndoManager.saveState( vc );

			// The tab title is "Object " plus the label, while the panel title wraps the label in
			// parentheses.
			tabbedPane.addTab( prefix + label, new HeapObjectsPanel( snapshot.getSnapshotInfo(), set, prefix + "(" + label + ")" ) );
		}
		else
		{
			openObjectsInTab( vc.getMemObjectGroup(), tabbedPane, snapshot );
		}
	}

	public static void openObjectsInTab( @NotNull DisplayItem group, @NotNull TabbedPane tabbedPane, @NotNull HeapSnapshot snapshot )
	{
		SnapshotObject set = snapshot.newObjectSet();
		group.setSelection( set );

		if( set.isEmpty() )
		{
			Dialogs.showInfo( "No objects to open" );
			return;
		}

		// No ViewContext is passed to this static method, so the undo state is saved against the
		// current context taken from ContextFactory.
		UndoManager.saveState( ContextFactory.current().getContext() );

		// Only the tab title is truncated to 128 characters; the panel keeps the full group
		// description.
		tabbedPane.addTab( StringUtils.truncate( group.getName(), 128 ), new HeapObjectsPanel( snapshot.getSnapshotInfo(), set, group.getDescription() ) );
	}

	public void updateEnabled( @NotNull ViewContext vc )
	{
		setEnabled( vc.hasSelection() );
	}

	@Override
	public void perform( @NotNull UiContext context )
	{
		openObjects( (ViewContext) context );
	}

	@Override
	public void onSelectionChanged( @NotNull UiContext context )
	{
		updateEnabled( (ViewContext) context );
	}
}
