/*
 * Builds "merged callees" views, which are call trees rooted at one method, with columns and popup
 * actions chosen by cost type. addMergedCalleesTab is reached from perform or from a method
 * search; it wraps a MergedCalleesTab in a selector panel and adds it as a new tab. That item
 * later calls createMergedCallees with the mode from toMergeMode and no object set.
 * createDiffMergedCallees builds the CPU variant with columns supplied by the caller.
 * Applicability comes from ProfiledObjectAction, and subclasses supply updateEnabled(ViewContext).
 */
package com.alvero.actions;

import com.alvero.snapshot.MethodProbe;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.SnapshotSource;
import com.alvero.database.InvocationCountColumn;
import com.alvero.database.MethodTimeCalculator;
import com.alvero.database.MethodTimeColumn;
import com.alvero.heap.model.ColumnSet;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.MetricPair;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.CostType;
import com.alvero.ui.HelpHint;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.TabbedPane;
import com.alvero.ui.UndoManager;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionGroups;
import com.alvero.n.binding.ContextFactory;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.calltree.MergedTreePanel;
import com.alvero.export.ExportName;
import com.alvero.n.sidebar.ItemGroup;
import com.alvero.n.sidebar.SelectorPanel;
import com.alvero.util.ArrayUtil;
import com.alvero.util.Asserts;
import com.alvero.util.UnexpectedValueException;

import javax.swing.JComponent;

public abstract class MergedCalleesAction extends ProfiledObjectAction {
	/**
	 * This hint is shared by the CPU views, while the memory branches build their own hint with
	 * the memory help topic.
	 */
	public static final HelpHint DESCRIPTION = new HelpHint(
		HelpTopics.cpuMethodMergedCallees,
		"Method merged callees: see all call traces started from the method"
	);

	/**
	 * Chooses columns, a name, a popup group and a hint for the cost type and returns a
	 * MergedTreePanel for the single target method. objects is required only for
	 * ALLOCATED_OBJECTS, and any type other than CPU, GARBAGE or ALLOCATED_OBJECTS throws
	 * UnexpectedValueException.
	 */
	public static JComponent createMergedCallees(SnapshotSource source, MethodProbe method, SnapshotObject objects, CostType type) {
		if (source == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (method == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}
		if (type == null) {
			throw new IllegalArgumentException("Parameter 4 must not be null");
		}

		SnapshotDatabase snapshot = source.getSnapshot();
		ProfileMetric[] columns;
		ActionGroup actions;
		String name;
		HelpHint description;

		// The CPU branch needs a time calculator from the source config, and a null one is an
		// assertion failure.
		if (type == CostType.CPU) {
			MethodTimeCalculator timeCalculator = source.getConfig();
			if (timeCalculator == null) {
				Asserts.fail();
			}

			MethodTimeColumn selfTimeColumn = new MethodTimeColumn(timeCalculator);
			// The invocation count column is null unless telemetry is enabled, and removeNulls
			// drops it, giving two columns without telemetry and three with it.
			columns = ArrayUtil.removeNulls(
				new ProfileMetric[] {
					selfTimeColumn,
					selfTimeColumn.createOwnTimeColumn(),
					snapshot.telemetryEnabled ? new InvocationCountColumn(timeCalculator) : null
				}
			);
			name = "cpu-merged-callees";
			actions = ActionGroups.cpuPopupGroup();
			description = DESCRIPTION;
		} else if (type == CostType.GARBAGE) {
			// requireLoaderInfo supplies the heap that the garbage columns are built from.
			HeapSnapshot heap = snapshot.requireLoaderInfo();
			columns = new ColumnSet(heap, null, null, false).getAllColumns();
			name = "garbage-merged-callees";
			actions = ActionGroups.memWithMethodsPopupGroup();
			description = new HelpHint(
				HelpTopics.memMethodMergedCallees,
				"Method merged callees: see all call traces started from the method"
			);
		} else if (type == CostType.ALLOCATED_OBJECTS) {
			// Calls that pass through toMergeMode never reach this branch, because it maps
			// ALLOCATED_OBJECTS to GARBAGE. A direct call must supply a non-null object set.
			if (objects == null) {
				Asserts.fail();
			}
			// The columns come from the object set's metric pair in ascending order.
			MetricPair sizeColumns = new MetricPair(objects, false);
			columns = sizeColumns.getAscendingMetrics();
			name = "alloc-merged-callees";
			actions = ActionGroups.memWithMethodsPopupGroup();
			description = new HelpHint(
				HelpTopics.memMethodMergedCallees,
				"Method merged callees: see all call traces started from the method"
			);
		} else {
			throw new UnexpectedValueException(type);
		}

		// The object set is passed through unchanged, and it is null when the call comes from
		// MergedCalleesTab.
		return new MergedTreePanel(
			snapshot,
			new MethodProbe[] {method}, // target
			columns,
			name,
			new ExportName("Merged callees"),
			actions,
			description,
			objects,
			null
		);
	}

	/**
	 * Diff variant that always uses the CPU name, the CPU popup group and DESCRIPTION with columns
	 * from the caller, and requires the snapshot to have a config.
	 */
	public static JComponent createDiffMergedCallees(SnapshotDatabase snapshot, ProfileMetric[] columns, final MethodProbe method) {
		if (snapshot == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (columns == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}
		if (method == null) {
			throw new IllegalArgumentException("Parameter 3 must not be null");
		}

		if (snapshot.getConfig() == null) {
			Asserts.fail();
		}

		return new MergedTreePanel(
			snapshot,
			new MethodProbe[] {method}, // target
			columns,
			"cpu-diff-merged-callees",
			new ExportName("Merged callees"),
			ActionGroups.cpuPopupGroup(),
			DESCRIPTION,
			null,
			null
		);
	}

	public final void perform(ViewContext context) {
		if (context == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		addMergedCalleesTab(context.getRequiredTabbedPane(), context.getMethod(), context.getViewFlavor());
	}

	public static void addMergedCalleesTab(final TabbedPane tabbedPane, final MethodProbe method, final CostType type) {
		if (tabbedPane == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (method == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}
		if (type == null) {
			throw new IllegalArgumentException("Parameter 3 must not be null");
		}

		// The snapshot comes from clearFocusTarget on the tabbed pane, and the converted mode is
		// used for both the tab item and the selector.
		SnapshotDatabase snapshot = tabbedPane.clearFocusTarget();
		CostType mergeMode = toMergeMode(type);
		ItemGroup[] items = {
			new ItemGroup(
				null,
				new MergedCalleesTab("Merged callees", snapshot, method, mergeMode)
			)
		};
		// Undo state is saved before the new tab is added.
		UndoManager.saveState(ContextFactory.current().getContext());
		SelectorPanel component = new SelectorPanel(
			items,
			null,
			null,
			mergeMode
		);
		// For example, a method named "run" gives the title "Merged callees of run()".
		tabbedPane.addTab("Merged callees of " + method.getName() + "()", component);
	}

	/**
	 * Maps ALLOCATED_OBJECTS to GARBAGE and returns every other type unchanged, so CPU stays CPU.
	 * Both perform here and MethodSearchAction use it, so allocated-object views open garbage
	 * merged callees.
	 */
	public static CostType toMergeMode(CostType type) {
		if (type == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		CostType result = type == CostType.ALLOCATED_OBJECTS ? CostType.GARBAGE : type;
		if (result == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}

	@Override
	public void perform(UiContext context) {
		if (context == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}

		perform((ViewContext) context);
	}
}
