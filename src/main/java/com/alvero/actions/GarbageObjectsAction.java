/*
 * Opens the Garbage Objects view of a snapshot. createComponent tests the snapshot in a fixed
 * order: no heap, plain HPROF, then allocations not tracked, with two sub-cases. Each case returns
 * a centered help panel. Otherwise it builds one ColumnSet, the all-objects set, a popup
 * ActionGroup and a shared slave list. It hands these to sidebar items in three ItemGroups inside
 * a SelectorPanel under a summary label. addGcMethodList separately adds a garbage method list to
 * an export, and costType and NO_METHODS_MESSAGE are read by the item and view classes in this
 * package.
 */
package com.alvero.actions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;

import com.alvero.snapshot.SettingsState;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.ClassGarbageStats;
import com.alvero.heap.model.ColumnSet;
import com.alvero.heap.model.GcedObjectsColumn;
import com.alvero.heap.model.GcedSizeColumn;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.ConfigHelpTopics;
import com.alvero.ui.CostType;
import com.alvero.ui.FormPanel2;
import com.alvero.ui.HelpHint;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.IconCache;
import com.alvero.ui.SwingUtil;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionGroups;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.calltree.MethodListPanel;
import com.alvero.deadlock.Formats;
import com.alvero.export.ExportList;
import com.alvero.export.ExportName;
import com.alvero.export.ExportOptions;
import com.alvero.n.sidebar.Item;
import com.alvero.n.sidebar.ItemGroup;
import com.alvero.n.sidebar.NamedItem;
import com.alvero.n.sidebar.RecordingInfo;
import com.alvero.n.sidebar.SelectorPanel;
import com.alvero.views.AbstractView;
import com.alvero.views.BackTracesWithFilterView;
import com.alvero.views.CalleesListView;
import com.alvero.views.ClassesView;
import com.alvero.views.MergedCalleesView;
import com.alvero.views.ObjectAgesView;

public final class GarbageObjectsAction extends OpenAction {
    /**
     * Cost type read by every item and view in this package. The callees views built below pass
     * CostType.GARBAGE directly, which is the same value.
     */
    static final CostType costType = CostType.GARBAGE;

    /**
     * Empty-tree message shared by the call-tree and hot-spot items and views.
     */
    public static final String NO_METHODS_MESSAGE = "There are no methods that created collected objects";
    /**
     * Read only by addGcMethodList. The method-list items and views repeat the same text as a
     * literal.
     */
    private static final String NO_MATCHING_METHODS_MESSAGE =
        "There are no methods, matching the specified pattern, where collected objects were created";

    public GarbageObjectsAction() {
        super(false);
    }

    @Override
    protected Icon getIcon() {
        return IconCache.loadIcon("/gc.png");
    }

    @Override
    @NotNull
    protected final String getTitle() {
        return "Garbage Objects";
    }

    @NotNull
    @Override
    protected JComponent createComponent(@NotNull SnapshotDatabase snapshot, SettingsState state,
        int viewFlags) {
        // Filled only in the final branch, where allocations are tracked.
        final List<ItemGroup> list = new ArrayList<>();

        HeapSnapshot heap = snapshot.getHeapSnapshot();

        // Checked first, because a later branch calls heap.isAllocationTracked(), which needs a
        // non-null heap.
        if (heap == null) {
            JComponent helpPanel = new FormPanel2()
                .addLabel("Objects are available in ")
                .add4(HelpAction.createHelpAction(ConfigHelpTopics.memorySnapshots, null, "memory snapshots"))
                .addLabel(" only")
                .getCenteredPanel();
            // A null panel skips this return and falls through the branch chain to the
            // IllegalStateException at the end, as in every help branch.
            if (helpPanel != null) {
                return helpPanel;
            }
        }
        else if (snapshot.isVanillaHprof()) {
            JComponent helpPanel = new FormPanel2()
                .add4(HelpAction.createHelpAction(HelpTopics.allocations, null, "Allocation recording"))
                .addLabel(" results are not available in ")
                .add4(HelpAction.createHelpAction(ConfigHelpTopics.hprofSnapshots, null, "HPROF snapshots"))
                .getCenteredPanel();
            if (helpPanel != null) {
                return helpPanel;
            }
        }
        else if (!heap.isAllocationTracked()) {
            // When counts of allocated objects exist but objects were not tracked, the message
            // points at counting mode. With no counts, the next branch says allocations were not
            // recorded.
            if (snapshot.allocObjectCounts.hasValues()) {
                JComponent helpPanel = new FormPanel2()
                    .addLabel("Not available in ")
                    .add4(HelpAction.createHelpAction(HelpTopics.allocations, null, "allocated object counting mode"))
                    .getCenteredPanel();
                if (helpPanel != null) {
                    return helpPanel;
                }
            }
            else {
                JComponent helpPanel = new FormPanel2()
                    .add4(HelpAction.createHelpAction(HelpTopics.allocations, null, "Object allocations"))
                    .addLabel(" were not recorded")
                    .getCenteredPanel();
                if (helpPanel != null) {
                    return helpPanel;
                }
            }
        }
        else {
            // One ColumnSet, with no class filter, no age range and true as its last flag, serves
            // all five site items. The class- and age-filtered views build their own ColumnSets.
            final ColumnSet columns = new ColumnSet(heap, null, null, true);
            final SnapshotObject allObjects = heap.getAllObjects();
            final ActionGroup actions = ActionGroups.memWithMethodsPopupGroup();

            // Built once, and the same list goes to all five site items. The by-class and ages
            // items instead build their own slaves on each createContent call.
            final List<? extends AbstractView> slaves = Arrays.asList(
                new ClassesView(heap),
                new BackTracesWithFilterView(snapshot, allObjects, costType),
                new CalleesListView(
                    snapshot, CostType.GARBAGE,
                    columns.getOwnColumns(), allObjects, "gc-callees-list", "No callees to show", actions,
                    HelpHint.NONE),
                new MergedCalleesView(snapshot, allObjects, CostType.GARBAGE),
                new ObjectAgesView(heap)
            );

            // One hint instance serves both hot-spot items.
            final HelpHint hotSpotHelp = new HelpHint(
                HelpTopics.garbageCollection, "Hot spots: methods where most of collected objects were created");

            // The untitled first group holds the by-class item only when per-class garbage was
            // recorded, and a RecordingInfo note otherwise.
            list.add(new ItemGroup(
                null,
                ClassGarbageStats.hasClass2Garbage(snapshot) ?
                new NamedItem[] {
                    new AllocatedObjectsByClassItem(
                        this, "Allocated objects by class", heap, actions, snapshot),
                } :
                new Item[] {
                    new RecordingInfo("Per-class allocations not recorded", HelpTopics.allocations)
                }));


            // All five items share the snapshot, columns, all-objects set, actions and slaves, and
            // the two hot-spot items also share hotSpotHelp.
            list.add(new ItemGroup(
                "Allocations by site",
                new AllocCallTreeAllThreadsItem(
                    this, "Call tree – All threads together", snapshot, columns, allObjects, actions, slaves),
                new AllocCallTreeByThreadItem(
                    this, "Call tree – By thread", snapshot, columns, allObjects, actions, slaves),
                new HotSpotsByCountItem(
                    this, "Hot spots by object count", snapshot, columns, allObjects,
                    actions, hotSpotHelp, slaves),
                new HotSpotsBySizeItem(
                    this, "Hot spots by object size", snapshot, columns, allObjects, actions,
                    hotSpotHelp, slaves),
                new AllocMethodListItem(
                    this, "Method list", snapshot, columns, allObjects, actions, slaves)
            ));

            list.add(new ItemGroup(
                "Allocated objects by life span",
                new AllocObjectAgesItem(this, "Object ages", heap, actions, snapshot)
            ));


            // With a count of 1 the label reads "1 object collected OR …". With 0 or any count
            // above 1 it reads "objects". Both numbers go through Formats.formatInteger, and the
            // text holds a newline before the size sentence.
            final long garbage = GcedObjectsColumn.getCount(heap);
            final long totalGced = GcedSizeColumn.getSize(heap);
            final JLabel message = SwingUtil.label(
              Formats.formatInteger(garbage) + (garbage == 1 ? " object" : " objects") + " collected" +
              " OR weakly/softly reachable, unreachable, pending finalization.\n" +
              "Their shallow size is " + Formats.formatInteger(totalGced) + " bytes.");

            final JComponent component = new SelectorPanel(
              list.toArray(new ItemGroup[0]), message, null, CostType.GARBAGE);

            ContextRegistry.addHint(component, new HelpHint(HelpTopics.excessiveGc, "Garbage collection profiling"));

            if (component != null) {
                return component;
            }
        }

        throw new IllegalStateException("Method must not return null");
    }

    /**
     * Enabled only while the current tab has a record set. GcRootsAction asks getRecordSet instead
     * of getRecordSetFromTab.
     */
    public final void updateEnabled(@NotNull ViewContext context) {
        setEnabled(context.getRecordSetFromTab() != null);
    }

    /**
     * Adds a garbage method list to an export. It does nothing when allocations were not tracked
     * or the export option is off. It uses a ColumnSet with false as its last flag, a new empty
     * ActionGroup, null pins and the same gc-method-list key as AllocMethodListItem. Only the
     * panel's context is handed to exportList.
     */
    public static void addGcMethodList(HeapSnapshot heap, ExportList exportList) {
        if (!heap.isAllocationTracked()) {
            return;
        }

        if (!ExportOptions.isGcMethodList()) {
            return;
        }

        final ColumnSet columns = new ColumnSet(heap, null, null, false);
        final ActionGroup actions = new ActionGroup();

        exportList.addOther(new MethodListPanel(
            heap.getSnapshotInfo(), costType,
            columns.getOwnColumns(), null, "gc-method-list",
            new ExportName("Method list (garbage collection)"), actions,
            MethodListPanel.COLLECTED_OBJECTS_TITLE, NO_MATCHING_METHODS_MESSAGE, false).getContext());
    }

    @Override
    public void updateEnabled(@NotNull UiContext context) {
        // The cast assumes every UiContext passed here is a ViewContext, and any other type throws
        // ClassCastException.
        updateEnabled((ViewContext) context);
    }
}
