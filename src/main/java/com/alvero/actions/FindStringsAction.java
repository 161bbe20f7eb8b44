/*
 * Searches the snapshot for strings that match a text pattern. FindObjectByPattern collects the
 * pattern and options, a StringPatternVisitor evaluates them inside a ProgressDialog, and matching
 * objects open in a new tab. The scope is either the current view set or the whole snapshot. The
 * dialog keeps its choices in static settings, which the visitor and the tab title read after the
 * dialog closes.
 */
package com.alvero.actions;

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
import com.alvero.ui.search.FindObjectByPattern;
import com.alvero.util.Asserts;
import com.alvero.util.Dialogs;
import com.alvero.util.ObjectRef;

public final class FindStringsAction
        extends ViewContextAction {

    public static final boolean ENABLED = false;

    public void performAction(ViewContext uiContext) {
        if (uiContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        
        final TabbedPane tabbedPane = uiContext.getRequiredTabbedPane();
        final HeapSnapshot recordSet = uiContext.getRequiredRecordSet();

        // A live SnapshotObject is used as it is, an id array becomes a new set, a disposed set
        // means there is no scope, and any other non-null type goes to Asserts.fail.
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

        final FindObjectByPattern dialog = new FindObjectByPattern(
                viewSet != null);
        final boolean confirmed = dialog
                .showDialog("Find Strings by Pattern")
                .isOk();
        // Settings are saved before the confirmation check, so choices made in a cancelled dialog
        // are still kept.
        dialog.saveSettings();
        if (!confirmed) {
            return;
        }
        final ObjectRef<SnapshotObject> resultSetRef = new ObjectRef<SnapshotObject>();
        new ProgressDialog(
                "Looking for Strings...",
                0,
                (ProgressTracker progress) -> {
                    SnapshotObject initial;
                    if (dialog.updateDefaultButton()) {
                        if (viewSet == null) {
                            Asserts.fail();
                        }
                        initial = viewSet;
                    } else {
                        initial = recordSet.getAllObjects();
                    }
                    // The value returned by clearPadding becomes the total against which the
                    // visitor reports progress.
                    int totalObjects = initial.clearPadding();
                    // The encoding is passed only when byte arrays are selected and is null
                    // otherwise; full-text matching and reflection data scanning are always
                    // switched off here.
                    StringPatternVisitor visitor = new StringPatternVisitor(
                            FindStringsAction.this,
                            initial,
                            FindObjectByPattern.patternSetting.getValue(),
                            FindObjectByPattern.caseSensitiveSetting.getValue(),
                            false,
                            FindObjectByPattern.inStringsSetting.getValue(),
                            FindObjectByPattern.inCharArraysSetting.getValue(),
                            FindObjectByPattern.inByteArraysSetting.getValue() 
                                ? FindObjectByPattern.encodingSetting.getValue() : null,
                            false, progress, totalObjects);
                    resultSetRef.setValue(visitor.evaluate(recordSet));
                });
        // An empty result shows a notice and opens no tab; otherwise the undo state is saved and
        // the tab title quotes the pattern, for example Pattern 'error.*'.
        final SnapshotObject resultSet = resultSetRef.requireValue();
        if (resultSet.isEmpty()) {
            Dialogs.showInfo("No strings found");
            return;
        }
        UndoManager.saveState(uiContext);
        tabbedPane.addTab("Strings by pattern", new HeapObjectsPanel(recordSet
                .getSnapshotInfo(), resultSet, "Pattern '"
                + FindObjectByPattern.patternSetting.getValue() + "'",
                SectionSelection.SELECT_REF_EXPLORER));
    }

    public void beforeAction(ViewContext uiContext) {
        if (uiContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        setEnabled(uiContext.getRecordSet() != null);
    }
}
