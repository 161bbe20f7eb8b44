/*
 * Describes SQL statement categories. Six shared constants each carry a plain label, with no
 * prefix. Every instance has the short label "[SQL]" and the database icon, and render writes
 * output only for group nodes.
 */
package com.alvero.database;

import com.alvero.ui.AbstractDataRenderer;
import com.alvero.ui.Icons;
import com.alvero.ui.StyledColor;
import com.alvero.ui.Spacing;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

final class SqlStatementType extends CallType {

    /**
     * Shared instances for the common statement kinds. The constructor is public, so callers can
     * also create instances with other labels.
     */
    public static final CallType SELECT = new SqlStatementType("Select");
    public static final CallType INSERT = new SqlStatementType("Insert");
    public static final CallType UPDATE = new SqlStatementType("Update");
    public static final CallType DELETE = new SqlStatementType("Delete");
    public static final CallType STORED_PROCEDURE = new SqlStatementType("Stored procedure");
    public static final CallType OTHER = new SqlStatementType("Other");

    private final String label;

    public SqlStatementType(@NotNull final String label) {
        this.label = label;
    }

    @Override
    @NotNull
    public String getLabel() {
        return label;
    }

    @Override
    @NotNull
    public String getShortLabel() {
        return '[' + "SQL" + ']';
    }

    @Override
    @NotNull
    public Icon getIcon() {
        return Icons.eventDbIcon;
    }

    @Override
    public void render(@NotNull final AbstractDataRenderer<?> renderer, @NotNull final NodeKind nodeKind) {
        // Only group nodes get the label and a gap. Any other node kind, including EVENT_IN_GROUP,
        // writes nothing and raises no assertion.
        if (nodeKind == NodeKind.GROUP_NODE) {
            renderer.setAction(label, StyledColor.groupName);
            renderer.appendGap(Spacing.small);
        }
    }
}
