/*
 * Builds the threads view's rows from the model's filtered, sorted nodes, giving each of the first
 * visibleThreadLimit nodes its ThreadListView and adding it to the row list. A model change reruns
 * rebuild(), while a change of current index only repaints. One horizontal bar drives every shown
 * view through scrollTo, so their timelines stay at one offset. A press on a row's layer passes
 * that row's thread id to model.setCurrentIndex.
 */
package com.alvero.ui.timeline;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * The thread rows of the threads view, one ThreadListView a row, in the model's filtered and
 * sorted order and at most visibleThreadLimit of them. The horizontal bar scrolls every row's
 * timelines together; a click on a row makes its thread the current one.
 */
final class TimelinePanel extends JPanel {
    /**
     * Nodes past this count still count in itemCount but get no view.
     */
    static final int visibleThreadLimit = 100;

    final ThreadStatesModel model;
    private final ThreadListPanel rows = new ThreadListPanel(this, null);
    private final JScrollBar scrollBar = new JScrollBar(SwingConstants.HORIZONTAL);
    private final ArrayList<ThreadListView> shown = new ArrayList<>();
    private int itemCount;

    TimelinePanel(final ThreadStatesModel model) {
        super(new BorderLayout());
        this.model = model;
        final JScrollPane scrollPane = new JScrollPane(rows, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.getVerticalScrollBar().setUnitIncrement(16);
        add(scrollPane, BorderLayout.CENTER);
        add(scrollBar, BorderLayout.SOUTH);
        // Only views shown by the last rebuild follow the bar.
        scrollBar.addAdjustmentListener(e -> shown.forEach(view -> view.scrollTo(e.getValue())));
        model.addListener(new ChangeListener2() {
            @Override
            public void onChange(final ChangeKind changeKind) {
                rebuild();
            }

            @Override
            public void onIndexChange(final int newIndex, final int oldIndex) {
                // The set of rows stays the same here, so nothing is rebuilt.
                rows.repaint();
            }
        });
    }

    /** The number of rows that pass the filters, shown or not. */
    int getItemCount() {
        return itemCount;
    }

    void rebuild() {
        final ArrayList<StateRow> nodes = model.getNodes();
        itemCount = nodes.size();
        rows.clearRows();
        shown.clear();
        for (int i = 0; i < nodes.size() && i < visibleThreadLimit; i++) {
            final StateRow row = nodes.get(i);
            final ThreadListView view = row.getDetails();
            view.setSelectedIndex(i);
            view.refreshThreadHeader();
            // A view shown again starts at the bar's current offset rather than its own old one.
            view.scrollTo(scrollBar.getValue());
            final JComponent layer = view.getLayer();
            // The client property marks a layer that already has the press listener, so a layer
            // seen by an earlier rebuild does not get a second one.
            if (layer.getClientProperty(TimelinePanel.class) == null) {
                layer.putClientProperty(TimelinePanel.class, Boolean.TRUE);
                final int threadId = row.timing.thread.id;
                layer.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mousePressed(final MouseEvent e) {
                        model.setCurrentIndex(threadId);
                    }
                });
            }
            shown.add(view);
            rows.addRow(view);
        }
        rows.updateHint();
        final int ticks = model.timeModel.getTicks();
        final int visible = Math.max(1, getWidth() / 2);
        // The extent is half the panel width, at least 1, and the value is clamped to the new
        // range. For example, width 600 and 1000 ticks give extent 300, maximum 1000 and a value
        // of at most 700.
        scrollBar.setValues(Math.min(scrollBar.getValue(), Math.max(0, ticks - visible)), visible, 0, Math.max(ticks, visible));
        rows.revalidate();
        rows.repaint();
    }
}
