package com.alvero.treetable;

import java.awt.Color;

import javax.swing.JViewport;

class TableViewport extends JViewport {
    final TableScrollPane scrollPane;

    TableViewport(TableScrollPane scrollPane) {
        this.scrollPane = scrollPane;
    }

    /**
     * The background is read from the table on every call, so it follows later changes to the
     * table's background. JViewport's constructor asks before scrollPane is set (as a former
     * inner class, the outer pane was set first); it then gets the viewport's own.
     */
    @Override
    public Color getBackground() {
        return scrollPane == null ? super.getBackground() : this.scrollPane.table.getBackground();
    }
}
