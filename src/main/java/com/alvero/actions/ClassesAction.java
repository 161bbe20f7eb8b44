/*
 * Opens a "Classes" tab of heap objects for the current context. openClasses builds the object set
 * from the first source that yields anything. It tries the single object in the context, then the
 * selected group expanded through the snapshot, and finally the class picked in an enclosing class
 * distribution view, which findSelectedClassId looks up. updateEnabled uses the same fallback, so
 * the action stays enabled when only that class pick exists.
 */
package com.alvero.actions;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.HeapObjectsPanel;
import com.alvero.ui.DisplayItem;
import com.alvero.ui.SectionSelection;
import com.alvero.ui.TabbedPane;
import com.alvero.ui.UndoManager;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.heap.dominators.ClassDistribution;
import com.alvero.util.Asserts;
import com.alvero.util.Dialogs;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public final class ClassesAction extends RecentSessionAction
{
	public void openClasses( @NotNull ViewContext vc )
	{
		TabbedPane tabbedPane = vc.getRequiredTabbedPane();

		HeapSnapshot snapshot = vc.getRequiredRecordSet();

		SnapshotObject set;
		// Zero means no single object is selected; findSelectedClassId uses the same zero-as-none
		// convention for its result.
		int singleObject = vc.getMemObjectId();

		// For a single object, the set holds its class (getDominator gives the class id).
		if( singleObject != 0 )
		{
			int dominator = snapshot.getDominator( singleObject );

			set = snapshot.newObjectSet();
			set.add( dominator );
		}
		else
		{
			DisplayItem group = vc.getMemObjectGroup();

			if( group != null )
			{
				SnapshotObject selection = snapshot.newObjectSet();
				group.setSelection( selection );
				// The group fills a fresh set, and expandSet turns that into the set that is
				// shown.
				set = snapshot.expandSet( selection );
			}
			else
			{
				set = snapshot.newObjectSet();
			}

			// This is also reached when there is no group, so a class picked in a class
			// distribution view still opens when nothing else is selected.
			if( set.isEmpty() )
			{
				int clsOid = findSelectedClassId( vc );
				if( clsOid != 0 )
				{
					set.add( clsOid );
				}
			}
		}

		// Returning here skips saveState, so an open that finds nothing records no undo state and
		// adds no tab.
		if( set.isEmpty() )
		{
			Dialogs.showInfo( "No classes to open" );
			return;
		}

		UndoManager.saveState( vc );

		tabbedPane.addTab( "Classes", new HeapObjectsPanel( snapshot.getSnapshotInfo(), set, "Classes", SectionSelection.SELECT_REF_EXPLORER ) );
	}

	// Finds the class selected in an enclosing class distribution view
	private static int findSelectedClassId( @NotNull ViewContext vc )
	{
		JComponent component = vc.getComponent();
		ClassDistribution cd = SwingUtil.getAncestor( ClassDistribution.class, component );
		if( cd == null )
			return 0;

		String className = vc.getClassName();

		if( className == null )
			return 0;

		HeapSnapshot snapshot = vc.getRecordSet();

		if( cd.classFilter == null )
			return 0;

		// Only roots whose getRootDominator equals this index are then matched against the class
		// name.
		int dominatorRootId = cd.classFilter.getIndex();

		if( snapshot == null )
			Asserts.fail();

		int[] rootIds = snapshot.getRootIds();

		// This is a linear scan over every root id. The first root that matches both the index and
		// the exact class name is returned, and 0 is returned when none does.
		for( int rootId : rootIds )
		{
			if( snapshot.getRootDominator( rootId ) == dominatorRootId )
			{
				if( className.equals( snapshot.getClass( rootId ).getName() ) )
				{
					return rootId;
				}
			}
		}

		return 0;
	}

	public void updateEnabled( @NotNull ViewContext vc )
	{
		// This runs on every selection change, so with no selection each call repeats the root
		// scan in findSelectedClassId.
		setEnabled( vc.hasSelection() || findSelectedClassId( vc ) != 0 );
	}

	@Override
	public void perform( @NotNull UiContext context )
	{
		openClasses( (ViewContext) context );
	}

	@Override
	public void onSelectionChanged( @NotNull UiContext context )
	{
		updateEnabled( (ViewContext) context );
	}
}
