/*
 * Provides the shared flow for path searches between two object sets, ending in a PathsView tab
 * titled "from -> to". A subclass picks the mode through createPanel. With a dialog, the user
 * chooses both sets, and the choices are loaded from and saved back to SetPairSettings under the
 * subclass key. When createPanel returns null, the search runs from the GC roots to whatever
 * single object or group is selected in the context.
 */
package com.alvero.actions;

import com.alvero.snapshot.BitIterator;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.query.filter.Filter;
import com.alvero.ui.DisplayItem;
import com.alvero.ui.PathsView;
import com.alvero.ui.TabbedPane;
import com.alvero.ui.UndoManager;
import com.alvero.n.binding.ViewContext;
import com.alvero.ui.search.SetPairDialog;
import com.alvero.ui.search.SetPairSettings;
import com.alvero.util.Asserts;
import com.alvero.util.Dialogs;

public abstract class FindPathsAction
    extends ViewContextAction {

    private final String title;
    private final String key;

    protected FindPathsAction(String title, String key) {
        this.title = title;
        this.key = key;
    }

    protected abstract SetPairDialog createPanel();

    public final void performAction(ViewContext uiContext) {
        if (uiContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        TabbedPane tabbedPane = uiContext.getRequiredTabbedPane();
        HeapSnapshot recordSet = uiContext.getRequiredRecordSet();
        Filter from, to;
        SetPairDialog panel = createPanel();
        SetPairSettings settings = new SetPairSettings();
        if (panel != null) {
            settings.load(key);
            panel.loadFrom(settings);
            panel.showDialog(title);
            // Any non-zero result code returns without saving settings or opening a tab.
            if (0 != panel.getResultCode()) {
                return;
            }
            panel.saveTo(settings);
            settings.save(key);
            if (settings.to == null) {
                Asserts.fail();
            }
            if (settings.from == null) {
                Asserts.fail();
            }
        } else {
            // no dialog: paths go from the GC roots to the selected object(s)
            int singleObjectId = uiContext.getMemObjectId();
            Filter root;
            // A non-zero memory object id names a single object; otherwise the selected group
            // supplies the target.
            if (singleObjectId != 0) {
                root = new SingleRootSource(singleObjectId, recordSet);
            } else {
                DisplayItem set = uiContext.getMemObjectGroup();
                if (set == null) {
                    Asserts.fail();
                }
                SnapshotObject objects = recordSet.newObjectSet();
                try {
                    set.setSelection(objects);
                    // The temporary set is used only for this check; ObjectSetSource reads the
                    // group again on each evaluate, so releasing the set in finally leaves the
                    // target intact. A clearPadding result of exactly 1 skips the GC root check.
                    if (objects.clearPadding() != 1) {
                        if (!canFindPaths(recordSet, objects)) {
                            return;
                        }
                    }
                    root = new ObjectSetSource(set);
                } finally {
                    recordSet.releaseSet(objects);
                }
            }
            settings.from = new GcRootsSet();
            settings.to = root;
        }
        from = settings.from;
        to = settings.to;

        PathsView panel2 = new PathsView(recordSet, from, to);
        UndoManager.saveState(uiContext);
        tabbedPane.addTab(from.describe() + " -> " + to.describe(),
                panel2.getComponent());
    }

    /**
     * Returns true for an empty set, or as soon as one object has raw flags of 0; if every object
     * has non-zero flags, it explains that all of them are GC roots and returns false.
     */
    private static boolean canFindPaths(HeapSnapshot recordSet,
            SnapshotObject objects) {
        if (objects.isEmpty()) {
            return true;
        }
        BitIterator iterator = objects.bitIterator();
        while (iterator.advance()) {
            int id = iterator.getCurrent();
            int flags = recordSet.getRawFlags(id, true);
            if (flags == 0) {
                return true;
            }
        }
        Dialogs
                .showInfo("Paths from GC roots to selected objects cannot be found\nbecause all selected objects themselves are GC roots");
        return false;
    }
}
