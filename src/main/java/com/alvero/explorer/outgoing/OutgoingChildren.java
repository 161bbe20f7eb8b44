/*
 * Supplies the children of the outgoing-references tree, with roots taken from the context's
 * items. Each IndexPair row expands into the referenced object's non-null reference slots, its
 * primitive fields or array values, and action rows for opening collections or changing an array's
 * shown range. hasNoChildren answers the same question as computeChildren without building rows,
 * so the two must apply the same filters. A per-object ElementWindow map, written by
 * ConfigureRangeAction, limits which array elements appear.
 */
package com.alvero.explorer.outgoing;

import com.alvero.util.collections.IntMap;
import com.alvero.actions.OpenElementsAction;
import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.Columns;
import com.alvero.heap.model.IndexPair;
import com.alvero.collections.adapters.CollectionAdapter;
import com.alvero.ui.TabbedPane;
import com.alvero.n.binding.ContextFactory;
import com.alvero.n.binding.ViewContext;
import com.alvero.n.allocations.AbstractNode;
import com.alvero.n.allocations.ActionItem;
import com.alvero.n.allocations.ElementWindow;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;
import com.alvero.util.UnexpectedValueException;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public final class OutgoingChildren extends FilteredTreeModel<Columns> {

    final OutgoingReferences context;

    OutgoingChildren(OutgoingReferences context) {
        super(Columns.EMPTY);
        this.context = context;

        ArrayList<ColumnDefinition<Columns>> roots = new ArrayList<>();
        context.addColumns(roots);
        setColumns(roots, context.getLevelCount());
    }

    /**
     * Array windows keyed by object id; an id with no entry falls back to
     * ElementWindow.DEFAULT_WINDOW through getEntry.
     */
    final IntMap<ElementWindow> entries = new IntMap<>();

    @NotNull
    ElementWindow getEntry(int objectId) {
        return Assertions.orDefault(entries.get(objectId), ElementWindow.DEFAULT_WINDOW);
    }

    @NotNull
    @Override
    protected Columns[] getRoots() {
        return Columns.toArray(context.items);
    }

    @Override
    protected boolean hasNoChildren(@NotNull Columns item) {
        // PrimitiveElement and ActionItem rows are always leaves, and any other unknown row type
        // throws UnexpectedValueException.
        if (item instanceof AbstractNode)
            return ((AbstractNode) item).childCount() == 0;

        if (item instanceof PrimitiveElement)
            return true;

        if (item instanceof IndexPair) {
            IndexPair value = (IndexPair) item;
            // A pair that passes isValid is drawn as a self reference by the renderer and never
            // expands.
            if (value.isValid(context.heap))
                return true;

            int objectId = OutgoingReferences.toObjectId(value, context.heap);
            boolean isClass = context.heap.isClassObject(objectId);
            ClassDescriptor cd;
            // A class with a static field, or an object with primary data or an instance field,
            // always has rows. The reference scan below only runs for objects that have none of
            // these.
            if (isClass) {
                cd = context.heap.getClass(objectId);
                if (cd.getStaticFieldCount() > 0)
                    return false;
            } else {
                if (context.heap.hasPrimaryData(objectId))
                    return false;

                cd = context.heap.getClassOfObject(objectId);
                if (cd.getInstanceFieldCount() > 0)
                    return false;
            }
            boolean isArray = context.heap.isArrayObject(objectId);

            int count = context.heap.getRefCount(objectId);
            // Arrays skip reference slot 0, which matches computeChildren, whose array loop starts
            // at startIndex + 1.
            for (int i = isArray ? 1 : 0; i < count; i++) {
                int ref = context.heap.getReference(objectId, i);
                if (ref == 0)
                    continue;
                // Slot 0 is hidden when showCoreClassRefs is off and its target has root dominator
                // 0. For classes, constant-pool slots that point to such class objects are hidden
                // too. Any other non-null slot yields a row.
                if (!OutgoingReferences.showCoreClassRefs && i == 0 && context.heap.getRootDominator(ref) == 0)
                    continue;
                if (!isClass || !(cd.isConstantPoolIndex(i) && context.heap.isClassObject(ref) && context.heap.getRootDominator(ref) == 0))
                    return false;
            }
            return true;
        }

        if (item instanceof ActionItem)
            return true;

        throw new UnexpectedValueException(item);
    }

    @NotNull
    @Override
    protected Columns[] computeChildren(@NotNull Columns item) {
        // Node children go through ElementChunks, so more than 500 plain object rows come back as
        // ObjectRange groups.
        if (item instanceof AbstractNode) {
            ArrayList<Columns> elements = new ArrayList<>();
            ElementChunks.addElements(elements, context.heap, (AbstractNode) item);
            return Columns.toArray(elements);
        }
        if (item instanceof PrimitiveElement)
            return Columns.EMPTY;

        if (item instanceof IndexPair) {
            IndexPair value = (IndexPair) item;
            if (value.isValid(context.heap))
                return Columns.EMPTY;

            int objectId = OutgoingReferences.toObjectId(value, context.heap);
            int count = context.heap.getRefCount(objectId);
            // The initial capacity is capped at maxObjectsToShow + 1, so a huge reference count
            // does not preallocate a huge list; the list still grows as rows are added.
            ArrayList<Columns> list = new ArrayList<>(Math.min(count, OutgoingReferences.maxObjectsToShow + 1));
            boolean partial = false;
            ElementWindow entry = getEntry(objectId);
            boolean isArray = context.heap.isArrayObject(objectId);
            boolean hasPrimaryData = context.heap.hasPrimaryData(objectId);
            boolean isClass = context.heap.isClassObject(objectId);
            ClassDescriptor ownerClass = context.heap.getEffectiveClass(objectId);
            // A window that does not start at 0 already hides leading elements, so the range
            // actions are offered.
            partial |= (isArray && entry.startIndex != 0);
            if (!isArray) {
                int openFlags = OpenElementsAction.getOpenFlags(context.heap, objectId);
                if (openFlags != 0) {
                    if (isClass)
                        Asserts.fail();

                    CollectionAdapter cd = ownerClass.getOwnerSet();
                    if (cd == null) {
                        Asserts.fail();
                    }

                    // The open action is only offered when the adapter's iterator has at least one
                    // element. Flag bit 2 selects the chunk wording, bit 1 the map wording, and
                    // otherwise the collection wording is used.
                    if (cd.iterator(context.heap, objectId).advance()) {
                        String title;
                        if ((openFlags & 2) != 0) {
                            title = "Open chunk elements in a new tab";
                        } else if ((openFlags & 1) != 0) {
                            title = "Open map keys, values, entries in a new tab";
                        } else {
                            title = "Open collection elements in a new tab";
                        }

                        ActionItem element = new ActionItem(title);
                        element.action = () -> {
                            TabbedPane tabs = ViewContext.findTabbedPane(context.tree);
                            if (tabs == null) {
                                Asserts.fail();
                            }
                            OpenElementsAction.openObject(ContextFactory.current().getContext(), context.heap, objectId, tabs);
                        };
                        list.add(element);
                    }
                }
            }
            int seen = 0;
            long startIndex = entry.startIndex + 1;
            // For arrays the scan starts at startIndex + 1, clamped to count. Example: a window
            // starting at 10 over 100 slots begins at slot 11, while the default window begins at
            // slot 1. Only non-null slots count toward entry.count, and the first non-null slot
            // past that limit marks the list partial.
            for (int i = (isArray ? (startIndex < count ? (int) startIndex : count) : 0); i < count; i++) {
                int ref = context.heap.getReference(objectId, i);
                if (ref != 0) {
                    if (isArray) {
                        if (seen >= entry.count) {
                            partial = true;
                            break;
                        }
                        seen++;
                    }
                    if (!OutgoingReferences.showCoreClassRefs && i == 0 && context.heap.getRootDominator(ref) == 0)
                        continue;
                    // Mirrors the filter in hasNoChildren: constant-pool slots of a class that
                    // point to class objects with root dominator 0 are left out.
                    if (!isClass || !ownerClass.isConstantPoolIndex(i) || !context.heap.isClassObject(ref) || context.heap.getRootDominator(ref) != 0)
                        list.add(new IndexPair(objectId, i));
                }
            }
            if (isClass) {
                // Class rows list the non-reference fields, read by index, with position 0 since
                // they belong to no array.
                int fc = ownerClass.getOtherFieldCount();
                for (int i = 0; i < fc; i++) {
                    list.add(new PrimitiveElement(objectId, 0, ownerClass.getOtherField(i), ownerClass.getStaticFieldType(i), this.context.heap.readPrimitiveField(objectId, i)));
                }
            } else {
                if (context.heap.isPrimitiveArray(objectId)) {
                    if (hasPrimaryData) {
                        long len = context.heap.getArrayLengthTotal(objectId);
                        // Example: a 1000-element primitive array with window start 0 and count
                        // 100 gives endIndex 100. Since 100 differs from 1000, the list is
                        // partial. Values are read by forEachValue between startIndex and
                        // endIndex.
                        long endIndex = Math.min(entry.startIndex + entry.count, len);
                        partial |= (endIndex - entry.startIndex != len);

                        if (entry.startIndex < endIndex) {
                            char type = ownerClass.getElementType();
                            context.heap.forEachValue(objectId, (value1, index) -> list.add(new PrimitiveElement(objectId, index, null, type, value1)), entry.startIndex, endIndex);
                        }
                    }
                } else {
                    int fc = ownerClass.getPrimitiveFieldCount();
                    for (int i = 0; i < fc; i++) {
                        list.add(new PrimitiveElement(objectId, 0, ownerClass.getMethod(i), ownerClass.getInstanceFieldSignature(i), this.context.heap.readPrimitiveField(objectId, i)));
                    }
                }
            }
            // A partial list gets a range-configuration row, plus an open-all row when the object
            // has more than one reference slot.
            if (partial) {
                ActionItem configureRange = new ActionItem("Configure shown array element range...");
                configureRange.action = new ConfigureRangeAction(this, objectId);
                list.add(configureRange);
                if (count > 1) {
                    ActionItem open = new ActionItem("Open all elements in a new tab");
                    open.action = () -> {
                        TabbedPane tabs = ViewContext.findTabbedPane(context.tree);
                        if (tabs == null) {
                            Asserts.fail();
                        }
                        OpenElementsAction.openObject(ContextFactory.current().getContext(), context.heap, objectId, tabs);
                    };
                    list.add(open);
                }
            }
            return Columns.toArray(list);
        }
        if (item instanceof ActionItem)
            return Columns.EMPTY;

        throw new UnexpectedValueException(item);
    }
}
