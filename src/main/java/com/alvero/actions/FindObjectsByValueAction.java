/*
 * Runs a search for objects by field value. The user picks a field and a value range in
 * FieldValueDialog, the scan runs inside a ProgressDialog through FieldValueScanner, and any
 * matches open in a new tab. The search covers either the whole snapshot or the current view set,
 * depending on the dialog. The result goes from the progress task back to performAction through an
 * ObjectRef, because the lambda cannot assign a local variable. beforeAction enables the action
 * only while a snapshot is loaded.
 */
package com.alvero.actions;

import com.alvero.deobfuscator.FieldName;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.HeapObjectsPanel;
import com.alvero.ui.ProgressDialog;
import com.alvero.ui.ProgressTracker;
import com.alvero.ui.SectionSelection;
import com.alvero.ui.TabbedPane;
import com.alvero.ui.UndoManager;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.ViewContext;
import com.alvero.ui.search.FieldValueDialog;
import com.alvero.ui.search.Thresholds;
import com.alvero.util.Asserts;
import com.alvero.util.Dialogs;
import com.alvero.util.ObjectRef;

public final class FindObjectsByValueAction
        extends ViewContextAction {

    public void performAction(ViewContext uiContext) {
        if (uiContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        
        final TabbedPane tabbedPane = uiContext.getRequiredTabbedPane();
        final HeapSnapshot recordSet = uiContext.getRequiredRecordSet();

        // VIEW_SET may hold a live SnapshotObject, which is used unless it is disposed, or an int
        // array of object ids, which is copied into a new set; any other non-null value is
        // reported through Asserts.fail.
        SnapshotObject _viewSet = null;
        Object viewSetObject = uiContext.getValue(ContextKey.VIEW_SET);
        if (viewSetObject instanceof SnapshotObject) {
            final SnapshotObject source = (SnapshotObject) viewSetObject;
            if (!source.isDisposed()) {
                _viewSet = source;
            }
        } else if (viewSetObject instanceof int[]) {
            _viewSet = recordSet.newObjectSet();
            _viewSet.addAll((int[]) viewSetObject);
        } else if (viewSetObject != null) {
            Asserts.fail();
        }
        final SnapshotObject viewSet = _viewSet;

        final FieldName selectedField = (FieldName) uiContext.getValue(ContextKey.FIELD_INFO);
        // The first argument tells the dialog whether a view set exists to offer as a scope; the
        // selected field's name is passed too, or null when no field is selected.
        final FieldValueDialog dialog = new FieldValueDialog(viewSet != null,
                selectedField != null ? selectedField.getName() : null);
        boolean confirmed = dialog.showDialog("Find Objects by Field Value")
                .isOk();
        if (!confirmed) {
            return;
        }
        final Thresholds thresholds = dialog.thresholds;
        if (!thresholds.isValid()) {
            Asserts.fail();
        }
        final ObjectRef<SnapshotObject> ref = new ObjectRef<SnapshotObject>();
        new ProgressDialog(
                "Looking for Objects...",
                0,
                (ProgressTracker progress) -> {
                    SnapshotObject initial;
                    // A true result from updateDefaultButton limits the scan to the view set;
                    // otherwise every object in the snapshot is scanned.
                    if (dialog.updateDefaultButton()) {
                        if (viewSet == null) {
                            Asserts.fail();
                        }
                        initial = viewSet;
                    } else {
                        initial = recordSet.getAllObjects();
                    }
                    FieldValueScanner visitor = new FieldValueScanner(
                            FindObjectsByValueAction.this, progress);
                    ref.setValue(visitor.filter(initial, 
                            dialog.fieldName, thresholds));
                });
        final SnapshotObject resultSet = ref.requireValue();
        if (resultSet.isEmpty()) {
            Dialogs.showInfo("No objects found");
            return;
        }
        if (thresholds.lower == null) {
            Asserts.fail();
        }
        String fromString = thresholds.lower.toString();
        if (thresholds.upper == null) {
            Asserts.fail();
        }
        String toString = thresholds.upper.toString();
        UndoManager.saveState(uiContext);
        // Equal bounds give a single-value title, so lower 5 and upper 5 read "value equal to 5",
        // while 1 and 9 read "value in range [1; 9]"; the undo state is saved before the tab is
        // added.
        tabbedPane.addTab("Objects by value", new HeapObjectsPanel(recordSet
                .getSnapshotInfo(), resultSet, "Objects with field '"
                + dialog.fieldName
                + "' "
                + (fromString.equals(toString) 
                ? " value equal to " + fromString
                        : " value in range [" + fromString + "; "
                        + toString + "]"),
                SectionSelection.SELECT_REF_EXPLORER));
    }

    public void beforeAction(ViewContext uiContext) {
        if (uiContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        setEnabled(uiContext.getRecordSet() != null);
    }
}
