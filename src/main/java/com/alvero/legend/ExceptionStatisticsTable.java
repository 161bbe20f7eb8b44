/*
 * Exception statistics model for ExceptionsPanel, whose filter switch follows the panel: with more
 * than one measure column, rows get no children and every row counts as valid.
 */
package com.alvero.legend;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.AbstractDataRenderer;

class ExceptionStatisticsTable extends ExceptionTableBase {
    final ExceptionsPanel owner;

    ExceptionStatisticsTable(ExceptionsPanel owner, SnapshotDatabase pDb, ExceptionsPanel panel, ThrowCountMeasure[] tabs, AbstractDataRenderer<ExceptionEntry> painter) {
        super(pDb, panel, tabs, painter);
        this.owner = owner;
    }

    @Override
    protected boolean isFilterActive() {
        return this.owner.hasMultipleGroups();
    }
}
