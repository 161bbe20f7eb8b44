/*
 * Opens a tab listing what the selection retains. Both branches put the chosen objects into a set
 * and pass it through the dominator computer's copyInstances to get the roots, which a
 * HeapObjectsPanel shows with a retained size. The single-object branch labels the tab by the
 * formatted object id. The group branch uses the group's name and description, each run through
 * putNameValue.
 */
package com.alvero.actions;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.HeapObjectsPanel;
import com.alvero.ui.DisplayItem;
import com.alvero.ui.RichTextBuilder;
import com.alvero.ui.StyledColor;
import com.alvero.ui.TabbedPane;
import com.alvero.ui.UndoManager;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.util.Dialogs;
import org.jetbrains.annotations.NotNull;

public final class RetainedByTabAction extends RecentSessionAction
{
	public void openRetainedTab( @NotNull ViewContext vc )
	{
		TabbedPane tabbedPane = vc.getRequiredTabbedPane();

		int singleObject = vc.getMemObjectId();
		HeapSnapshot snapshot = vc.getRequiredRecordSet();

		if( singleObject != 0 )
		{
			String prefix = "Retained by ";
			String label = snapshot.formatObjectId( singleObject );

			RichTextBuilder rtb = new RichTextBuilder();
			rtb.appendPlain( "Object " );
			rtb.addText( "(" + label + ")", StyledColor.GRAY );

			SnapshotObject set = snapshot.newObjectSet();
			set.add( singleObject );
			SnapshotObject roots = snapshot.getDominatorComputer().copyInstances( set );

			UndoManager.saveState( vc );

			// With HeapSnapshot.DOMINATORS_ENABLED, the retained size comes from the snapshot for
			// the single object; otherwise the dominator computer computes it from the roots set.
			tabbedPane.addTab( prefix + label, new HeapObjectsPanel( snapshot.getSnapshotInfo(), roots, HeapSnapshot.DOMINATORS_ENABLED ? snapshot.getRetainedSize( singleObject ) : snapshot.getDominatorComputer().getRetainedSize( roots ), "Retained by object " + label ) );
		}
		else
		{
			SnapshotObject set = snapshot.newObjectSet();
			DisplayItem group = vc.getMemObjectGroup();
			group.setSelection( set );

			// A zero result from clearPadding is treated as an empty selection: an info dialog is
			// shown and no undo state or tab is added.
			if( set.clearPadding() == 0 )
			{
				Dialogs.showInfo( "No objects to open" );
				return;
			}

			SnapshotObject roots = snapshot.getDominatorComputer().copyInstances( set );
			long retainedSize = snapshot.getDominatorComputer().getRetainedSize( roots );

			UndoManager.saveState( vc );

			// Group names can already begin with the prefix, so both the tab title and the panel
			// title pass through putNameValue.
			tabbedPane.addTab( putNameValue( "Retained by " + group.getName() ), new HeapObjectsPanel( snapshot.getSnapshotInfo(), roots, retainedSize, putNameValue( "Retained by " + group.getDescription() ) ) );
		}
	}

	// Collapses repeated "Retained by " prefixes into a single one
	private static String putNameValue( String name )
	{
		String s = "Retained by ";
		String s2 = s + s;

		// For example, "Retained by Retained by Foo" starts with the doubled prefix, so one
		// 12-character copy is cut. That leaves "Retained by Foo", which no longer matches and is
		// returned.
		while( name.startsWith( s2 ) )
		{
			name = name.substring( s.length() );
		}

		return name;
	}

	public void updateEnabled( @NotNull ViewContext vc )
	{
		setEnabled( vc.hasSelection() );
	}

	@Override
	public void perform( @NotNull UiContext context )
	{
		openRetainedTab( (ViewContext) context );
	}

	@Override
	public void onSelectionChanged( @NotNull UiContext context )
	{
		updateEnabled( (ViewContext) context );
	}
}
