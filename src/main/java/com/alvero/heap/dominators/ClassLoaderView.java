/*
 * Retained size view that groups snapshot objects by the class loader that is their root
 * dominator, and adds two count columns per loader. The count columns and comparators call back
 * into countClasses and countClassesWithoutInstances. These calls lazily fill two shared
 * IntMultiMaps in one pass over the object set, and the maps are then reused for every later cell
 * and sort. When the object set is not full, the last table column is hidden and locked.
 */
package com.alvero.heap.dominators;

import com.alvero.snapshot.BitIterator;
import com.alvero.heap.model.ClassLoaderNode;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.ConfigHelpTopics;
import com.alvero.ui.HelpHint;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.n.binding.SupplierBinding;
import com.alvero.export.ExportName;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.n.r.retention.RetainedQueue;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.util.IntMultiMap;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * Panel that lists class loaders
 */
public final class ClassLoaderView extends AbstractRetainedSizePanel<ClassLoaderNode> {

    /**
     * Both maps are null until the first count request. totalCounts holds non-class objects keyed
     * by root dominator, with their dominator as the value. activeCounts holds class objects keyed
     * by root dominator, with their own index as the value.
     */
    private IntMultiMap totalCounts;
    private IntMultiMap activeCounts;

    public ClassLoaderView(HeapSnapshot snapshot, SnapshotObject objects) {
        super("Class Loader", snapshot, objects, "class-loader", new ExportName("Class loaders"));
        // On a partial object set the last column of the data model is made non-resizable and
        // hidden.
        if (!objects.isFull()) {
            int lastColumn = table.getDataModel().getColumnCount();
            table.getDataModel().getColumn(lastColumn - 1).resizable = false;
            table.setColumnVisible(lastColumn - 1, false);
        }
        // Gives actions the target of the single selected record, or null when no single row is
        // selected.
        ContextRegistry.addContext(this, new SupplierBinding(ContextKey.CLASS_LOADER_WRAPPER, () -> {
            ObjectRecord r = (ObjectRecord) getContext().getSingleSelected();
            return r != null ? r.target : null;
        }));
    }

    private void buildCounts() {
        // Builds the maps once. Later calls return at once, so the counts reflect the object set
        // as it stood at the first request.
        if (totalCounts != null) return;

        totalCounts = new IntMultiMap();
        activeCounts = new IntMultiMap();

        BitIterator it = objects.iterator();
        while (it.advance()) {
            int objIdx = it.getCurrent();

            // Every object lands in exactly one of the two maps, depending on whether the snapshot
            // reports it as a class object.
            if (snapshot.isClassObject(objIdx)) {
                activeCounts.add(snapshot.getRootDominator(objIdx), objIdx);
            } else {
                totalCounts.add(snapshot.getRootDominator(objIdx), snapshot.getDominator(objIdx));
            }
        }
    }

    @Override
    public RetainedQueue<ClassLoaderNode> createSizeCalculator(@Nonnull SnapshotObject objects) {
        return objects.getSnapshot().getReachabilityDetails(objects);
    }

    @Override
    public ClassLoaderNode groupAt(int applicationId) {
        // Looks up the class node for the root dominator of the given object index. That node is
        // the group the object is listed under.
        ClassLoaderNode classLoaderInfo = snapshot.getClassNode(snapshot.getRootDominator(applicationId));
        return classLoaderInfo;
    }

    @Override
    public String groupDescription(@Nonnull ClassLoaderNode loader) {
        return "Loaded in '" + loader.getDisplayName() + "'";
    }

    @Override
    public String groupTooltip(@Nonnull ClassLoaderNode loader) {
        return "Loaded in '" + loader.getClassName() + "'";
    }

    @Override
    public void addColumns(ArrayList columns) {
        // Each column pairs a comparator and a cell that both call back into this view, so sorting
        // and display use the same numbers.
        columns.add(new ColumnDefinition("Classes", new ClassCountComparator(this), new ClassCountColumn(this), "Number of classes loaded by this loader"));
        columns.add(new ColumnDefinition("Classes w/o Instances", new InstanceCountComparator(this), new InstanceCountColumn(this), "Number of classes loaded by this loader which have no instances"));
    }

    int countClasses(@Nonnull ObjectRecord r) {
        buildCounts();

        int loaderIdx = ((ClassLoaderNode) r.target).getIndex();
        // A full object set reads activeCounts, and a partial one reads totalCounts.
        if (objects.isFull()) {
            return activeCounts.getCount(loaderIdx);
        } else {
            return totalCounts.getCount(loaderIdx);
        }
    }

    int countClassesWithoutInstances(@Nonnull ObjectRecord r) {
        buildCounts();

        int loaderIdx = ((ClassLoaderNode) r.target).getIndex();
        // This is the difference of the two maps' counts for the loader's index. For example, 5
        // entries in activeCounts and 3 in totalCounts give 2. Either call builds the maps first,
        // so the order of calls does not matter.
        return activeCounts.getCount(loaderIdx) - totalCounts.getCount(loaderIdx);
    }

    @Override
    protected HelpHint createHint() {
        return new HelpHint(ConfigHelpTopics.classLoaders, "Class loaders");
    }

    @Override
    public String groupName(@Nonnull ClassLoaderNode loader) {
        return loader.getRawName();
    }
}
