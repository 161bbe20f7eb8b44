/*
 * Base for snapshot inspections. createView builds an InspectionView, lets the subclass add its
 * columns in populate, and shows a table of rows with one back-trace view per column. countResults
 * asks the subclass to collectRows, which may use the row finders here, then hands the list to the
 * table on the Swing event thread and returns the count. The finders walk a table's rows with a
 * cursor and test each with a predicate built on findDetail, which scans a row's children through
 * the parent index and returns the first one in the named detail table, with 0 meaning none.
 */
package com.alvero.backtrace;

import com.alvero.n.inspection_view.InspectionPanel;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.n.inspection_view.OptionControl;
import com.alvero.snapshot.BitSetCursor;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.MethodProbe;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.scroll.ContentScrollPane;
import com.alvero.util.collections.IntSet;
import com.alvero.views.AbstractView;
import com.alvero.views.TabbedContentPanel;

import javax.swing.JComponent;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntPredicate;

/**
 * An inspection of a snapshot's event tables: it finds event rows, shows them in a table with the
 * columns that populate adds, and shows the back traces of the selected rows below.
 * <p>
 * Resource tables ("File", "Socket", "SQL", "Thread") have detail event tables named after what
 * happened to the resource: "Open", "Close", "Create", "Start", and the operations on it. The
 * helpers below find resources by the detail events they have or lack.
 */
public abstract class Inspection extends InspectionPanel {
    protected final SnapshotDatabase db;
    private InspectionView view;
    private ItemTablePanel tablePanel;

    protected Inspection(String title, String id, SnapshotDatabase db, InspectionsPanel panel) {
        super(title, db, id, panel);
        this.db = db;
    }

    protected abstract void populate(InspectionView view);

    protected abstract void collectRows(ArrayList<TreeNode> results);

    /**
     * Runs inside the InspectionPanel constructor, so it reads the snapshot from project.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected JComponent createView() {
        // These fields have no initializers, so values set here during the superclass constructor
        // are kept.
        view = new InspectionView(project, getTitle(), RUN_HINT);
        populate(view);
        // populate must finish first: the table panel and the back-trace views are built from the
        // view's columns.
        tablePanel = new ItemTablePanel(view);
        List<AbstractView> views = new ArrayList<>();
        for (GroupSettings group : view.groups) {
            // One back-trace view per column, in the order populate added them.
            views.add(new BackTraceView(group));
        }
        return new TabbedContentPanel(tablePanel, views).getComponent();
    }

    @Override
    protected ContentScrollPane createProgressListener() {
        // Relies on createView having run, since tablePanel is set there.
        return tablePanel.scrollPane;
    }

    @Override
    protected int countResults(boolean ignoreFiltered) {
        ArrayList<TreeNode> rows = new ArrayList<>();
        // Rows are collected on the calling thread; only the hand-off to the view and the refresh
        // run on the event thread. ignoreFiltered is not used.
        collectRows(rows);
        EventQueue.invokeLater(() -> {
            view.rows = rows;
            tablePanel.table.refresh();
        });
        // The count is returned at once, possibly before the table shows the rows.
        return rows.size();
    }

    @Override
    protected OptionControl[] createOptions() {
        return new OptionControl[0];
    }

    //------------------------------------------------------------------------------------------------------------------
    // Row finders
    //------------------------------------------------------------------------------------------------------------------

    /**
     * Adds the rows of table that accept takes; a missing table adds nothing.
     */
    protected final void collectAccepted(EventTable table, ArrayList<TreeNode> results, IntPredicate accept) {
        if (table == null) {
            return;
        }
        // The cursor yields the row numbers of table; each accepted one becomes a Row of that
        // table.
        BitSetCursor cursor = db.cursorFor(table);
        while (cursor.hasNext()) {
            int row = cursor.next();
            if (accept.test(row)) {
                results.add(new Row(table, row));
            }
        }
    }

    /**
     * Adds the events of table that lasted longer than millis.
     */
    protected final void collectAbove(EventTable table, ArrayList<TreeNode> results, long millis) {
        // millis is turned into nanoseconds and compared strictly, so 5 ms keeps only durations
        // above 5,000,000; exactly 5 ms is left out.
        collectAccepted(table, results, row -> table.getDuration(row) > millis * 1000000L);
    }

    /**
     * Resources that were opened without an error and have no "Close" event.
     */
    protected final void collectOpenClose(String tableName, ArrayList<TreeNode> results) {
        // A row passes when its Open event has no exception and there is no Close detail.
        collectAccepted(db.getTableByName(tableName), results, row -> isOpened(row) && findDetail(row, "Close") == 0);
    }

    /**
     * Resources that were opened without an error and have no events besides "Open" and "Close".
     */
    protected final void collectUnused(String tableName, ArrayList<TreeNode> results) {
        collectAccepted(db.getTableByName(tableName), results, row -> {
            if (!isOpened(row)) {
                return false;
            }
            // Any detail other than Open and Close counts as use; children without a table are
            // ignored.
            for (int child : db.parentIndex.get(row)) {
                EventTable table = db.getTableForRow(child);
                if (table != null && !table.getName().equals("Open") && !table.getName().equals("Close")) {
                    return false;
                }
            }
            return true;
        });
    }

    /**
     * Resources closed from a finalize() method, of one of classNames when any are given.
     */
    protected final void collectFinalizers(String tableName, ArrayList<TreeNode> results, String... classNames) {
        collectAccepted(db.getTableByName(tableName), results, row -> {
            // Only the first Close detail is examined.
            int close = findDetail(row, "Close");
            if (close == 0) {
                return false;
            }
            // Walks the Close event's stack from its frame through parent frames until the frame
            // number drops to 0 or below.
            for (int frame = db.getTableForRowRequired(close).getFrameAt(close); frame > 0; frame = db.getFrameParent(frame)) {
                MethodProbe method = db.getMethodOrNull(frame);
                // An empty classNames accepts finalize in any class.
                if (method != null && method.getName().equals("finalize")
                    && (classNames.length == 0 || Arrays.asList(classNames).contains(method.getClassName().getName()))) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Resources with a first event but no second event, such as threads created and not started.
     */
    protected final void collectBetween(String tableName, String first, String second, ArrayList<TreeNode> results) {
        // E.g. "Thread" with "Create" and "Start" keeps threads that have a Create event but no
        // Start event.
        collectAccepted(db.getTableByName(tableName), results, row -> findDetail(row, first) != 0 && findDetail(row, second) == 0);
    }

    /**
     * The rows of the named table that have a detail event in the named detail table.
     */
    protected static IntSet collectFrames(SnapshotDatabase db, String tableName, String detailName) {
        // Static, so it needs only the database; a missing table gives an empty set.
        IntSet result = new IntSet();
        EventTable table = db.getTableByName(tableName);
        if (table == null) {
            return result;
        }
        BitSetCursor cursor = db.cursorFor(table);
        while (cursor.hasNext()) {
            int row = cursor.next();
            if (findDetail(db, row, detailName) != 0) {
                result.add(row);
            }
        }
        return result;
    }

    private boolean isOpened(int row) {
        int open = findDetail(row, "Open");
        // findDetail returns only children that have a table, so the required lookup here always
        // finds one.
        return open != 0 && !db.getTableForRowRequired(open).hasExceptionAt(open);
    }

    private int findDetail(int row, String detailName) {
        return findDetail(db, row, detailName);
    }

    /**
     * The first event of row's detail table named detailName, or 0.
     */
    private static int findDetail(SnapshotDatabase db, int row, String detailName) {
        // Children are scanned in parentIndex order and the first match returned; names are
        // compared with getName, not the full name GroupSettings uses.
        for (int child : db.parentIndex.get(row)) {
            EventTable table = db.getTableForRow(child);
            if (table != null && table.getName().equals(detailName)) {
                return child;
            }
        }
        return 0;
    }
}
