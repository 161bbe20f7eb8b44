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
     * table's background.
     */
    @Override
    public Color getBackground() {
        return this.scrollPane.table.getBackground();
    }
}
