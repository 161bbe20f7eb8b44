/*
 * Lets the user pick a class from the current heap and opens a tab with its instances. perform
 * prepares statistics, preselects the class from the context by simple name and shows a class
 * lookup dialog. The dialog callback builds the object set for the chosen class, optionally
 * including subclasses, and clears objects whose root type is not among the reachabilities chosen
 * in the options panel. It then either reports that nothing is left or adds a HeapObjectsPanel
 * tab. The action is enabled whenever the context has a record set.
 */
package com.alvero.actions;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.DominatorSets;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.Reachability;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.heap.model.TypeNames;
import com.alvero.ui.HeapObjectsPanel;
import com.alvero.ui.MainFrame;
import com.alvero.ui.SectionSelection;
import com.alvero.ui.SettingsRegistry;
import com.alvero.ui.TabbedPane;
import com.alvero.ui.UndoManager;
import com.alvero.n.allocations.ReachabilityChooser;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.classlookup.ClassLookupDialogs;
import com.alvero.classlookup.OptionsPanel;
import com.alvero.util.ArrayUtil;
import com.alvero.util.Asserts;
import com.alvero.util.Dialogs;
import com.alvero.util.Log;

import javax.swing.JComponent;

public final class InstancesByClassAction extends RecentSessionAction {
	public void perform(ViewContext context) {
		if (context == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		MainFrame mainFrame = SettingsRegistry.createAndConfigureFrame().getSettings();
		TabbedPane tabbedPane = context.getRequiredTabbedPane();
		HeapSnapshot heap = context.getRequiredRecordSet();
		// Statistics are initialised before the dialog opens, ahead of any class lookup against
		// this heap.
		heap.initStatistics();

		String selectedClassName = context.getClassName();
		if (selectedClassName != null) {
			// Only the simple name is handed to the dialog as its preselected text.
			selectedClassName = TypeNames.getSimpleName(selectedClassName);
		}

		// This is captured before the dialog, so the undo state saved later refers to the
		// component that was focused when the action ran.
		JComponent focusOwner = context.getComponent();
		ClassLookupDialogs.show(
			heap,
			mainFrame,
			selectedClassName,
			"Instances by Class",
			"_Include instances of subclasses",
			true,
			false,
			(panel, selection) -> {
				OptionsPanel optionsPanel = (OptionsPanel) panel;
				boolean includeSubclasses = optionsPanel.includeSubclassesBox.isSelected();

				int classId = selection.classId;
				ClassDescriptor classDescriptor = heap.getClass(classId);
				String className = classDescriptor.getName();

				// This set is filtered in place below, and what remains decides between the info
				// dialog and a new tab.
				SnapshotObject objects = DominatorSets.getDominatedSet(heap.getAllObjects(), includeSubclasses, classId);

				ReachabilityChooser reachabilityChooser = optionsPanel.reachabilityOption;
				if (reachabilityChooser == null) {
					Asserts.fail();
				}
				// The options panel is expected to carry a reachability chooser, and a missing one
				// is an assertion failure.
				Reachability[] allowedTypes = reachabilityChooser.selectedReachabilities();

				// Scans ids 1 through capacity minus 1 and clears each set object whose root type
				// is not in allowedTypes. For example, with only one reachability selected, every
				// object with another root type is removed.
				for (int objectId = 1; objectId < objects.getCapacity(); ++objectId) {
					if (objects.get(objectId)) {
						Reachability objectReachability = heap.getRootType(objectId);
						if (!ArrayUtil.contains(allowedTypes, objectReachability)) {
							objects.clear(objectId);
						}
					}
				}

				// The set is empty either when the class has no instances or when none passed the
				// reachability filter; the id and name are logged and an info dialog replaces the
				// tab.
				if (objects.isEmpty()) {
					Log.info("The class has no instances: " + selection.classId + " " + className);
					Dialogs.showInfo("The class has no instances");
				} else {
					String simpleClassName = classDescriptor.getNode().getName().getSimpleName();
					// The tab title uses the simple class name and the panel header uses the full
					// name, and both add "and subclasses" when the box is checked.
					String tabTitle = includeSubclasses
						? ("Instances of " + simpleClassName + " and subclasses")
						: ("Instances of " + simpleClassName);
					// Undo state is saved before the tab is added.
					UndoManager.saveState(focusOwner);
					tabbedPane.addTab(
						tabTitle,
						new HeapObjectsPanel(
							heap.getSnapshotInfo(),
							objects,
							includeSubclasses
								? ("Instances of " + className + " and subclasses")
								: ("Instances of " + className),
							SectionSelection.SELECT_REF_EXPLORER
						)
					);
				}
			}
		);
	}

	public void updateEnabled(ViewContext context) {
		if (context == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		setEnabled(context.getRecordSet() != null);
	}

	@Override
	public void perform(UiContext context) {
		if (context == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		perform((ViewContext) context);
	}

	@Override
	public void updateEnabled(UiContext context) {
		if (context == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		updateEnabled((ViewContext) context);
	}
}
