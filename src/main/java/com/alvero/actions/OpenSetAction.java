/*
 * Lets the user choose a filter in a SetChooserPage, evaluates it against the current heap
 * snapshot inside a progress dialog, and opens the resulting objects in a new tab titled from the
 * filter's description. Cancelling the chooser or getting an empty set ends the action before any
 * undo state is saved or tab added.
 */
package com.alvero.actions;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.query.filter.Filter;
import com.alvero.ui.HeapObjectsPanel;
import com.alvero.ui.ProgressDialog;
import com.alvero.ui.SetChooserPage;
import com.alvero.ui.TabbedPane;
import com.alvero.ui.UndoManager;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.util.Asserts;
import com.alvero.util.Dialogs;
import com.alvero.util.ObjectRef;
import org.jetbrains.annotations.NotNull;

public final class OpenSetAction extends RecentSessionAction
{
	public void openSet( @NotNull ViewContext vc )
	{
		TabbedPane tabbedPane = vc.getRequiredTabbedPane();

		HeapSnapshot snapshot = vc.getRequiredRecordSet();

		SetChooserPage chooser = new SetChooserPage( null );
		if( !chooser.prompt( "Choose Set" ).isOk() )
			return;

		Filter filter = chooser.updateDefaultButton();
		if( filter == null )
			Asserts.fail();

		// The set is produced inside the ProgressDialog callback, so it is passed out through this
		// holder and read back with requireValue.
		ObjectRef<SnapshotObject> setRef = new ObjectRef<>();
		new ProgressDialog( "Looking for Objects...", 0, x -> setRef.setValue( (SnapshotObject) filter.evaluate( snapshot ) ) );

		SnapshotObject set = setRef.requireValue();
		if( set.isEmpty() )
		{
			Dialogs.showInfo( "The set contains no objects" );
			return;
		}

		// The same string serves as both the tab title and the panel title.
		String title = "Set: " + filter.describe();
		HeapObjectsPanel panel = new HeapObjectsPanel( snapshot.getSnapshotInfo(), set, title );

		UndoManager.saveState( vc );
		tabbedPane.addTab( title, panel );
	}

	public void updateEnabled( @NotNull ViewContext vc )
	{
		// This action is enabled whenever a record set is present; unlike most actions here, it
		// does not need a selection.
		setEnabled( vc.getRecordSet() != null );
	}

	@Override
	public void perform( @NotNull UiContext context )
	{
		openSet( (ViewContext) context );
	}

	@Override
	public void onSelectionChanged( @NotNull UiContext context )
	{
		updateEnabled( (ViewContext) context );
	}
}
