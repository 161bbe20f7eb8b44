/*
 * Flat tree model whose roots are the callable methods present in the snapshot's call count table.
 * It has two columns: a Name column and an Invocation Count column. The count column both displays
 * and sorts by snapshot.getCallCountFor. Roots are recomputed from the snapshot on each getRoots
 * call.
 */
package com.alvero.calltree;

import com.alvero.snapshot.MethodProbe;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.util.Assertions;

import java.util.ArrayList;

class MethodTreeModel extends FilteredTreeModel {
    final SnapshotDatabase snapshot;

    public MethodTreeModel(SnapshotDatabase snapshot) {
        super(MethodProbe.EMPTY);
        if (snapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.snapshot = snapshot;
        ArrayList<ColumnDefinition> columns = new ArrayList<>();
        columns.add(new ColumnDefinition(
            "Name", new RowComparator(snapshot), new CallTreeRenderer(snapshot, CallTreeMode.METHOD_LIST_CALL_COUNTING)));
        // Sorts by comparing the two methods' call counts. Rows are MethodProbe objects, so the
        // casts hold for every row of this model.
        columns.add(new ColumnDefinition("Invocation Count", (left, right) -> {
            return Assertions.compare(this.snapshot.getCallCountFor((MethodProbe) left), this.snapshot.getCallCountFor((MethodProbe) right));
        }, new InvocationCountColumn(this), "Method invocation count (not exact)"));
        setColumns(columns, 1);
    }

    protected MethodProbe[] collectMethods() {
        ArrayList<MethodProbe> methods = new ArrayList<MethodProbe>();
        // Only the key of each entry is used. The callback returns true for every entry, whether
        // or not that method was kept.
        snapshot.callCounts.copyTo((i, l) -> {
            MethodProbe method = snapshot.getMethod(i);
            // Methods that are not callable are left out of the roots.
            if (method.isCallable()) {
                methods.add(method);
            }
            return true;
        });
        MethodProbe[] result = methods.toArray(MethodProbe.EMPTY);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    @Override
    protected Object[] getRoots() {
        MethodProbe[] methods = collectMethods();
        if (methods == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return methods;
    }
}
