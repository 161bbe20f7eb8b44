/*
 * Describes a Cassandra call category. The label is the fixed prefix followed by the command kind,
 * and the short label is fixed. A command kind of "prepare" makes the instance highlighted. render
 * writes the prefix and command kind into the renderer, styled according to the node kind, and in
 * plain-list mode it also reads the public collapsed flag.
 */
package com.alvero.database;

import com.alvero.ui.AbstractDataRenderer;
import com.alvero.ui.Icons;
import com.alvero.ui.StyledColor;
import com.alvero.ui.Spacing;
import com.alvero.util.Assertions;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public final class CassandraTechnology extends CallType {

    public static final String PREFIX = "(Cassandra) ";

    /**
     * Public and mutable, and read only by render in plain-list mode, where true hides the
     * bracketed command kind.
     */
    public boolean collapsed;

    private final String name;

    private final String label;

    private final boolean prepared;

    @Override
    public boolean isHighlighted() {
        return prepared;
    }

    public CassandraTechnology(@NotNull final String commandKind) {
        name = commandKind;
        // The comparison ignores case, so "PREPARE" or "Prepare" also turns on highlighting
        // through isHighlighted.
        prepared = commandKind.equalsIgnoreCase("prepare");
        label = PREFIX + commandKind;
    }

    @Override
    @NotNull
    public String getLabel() {
        return label;
    }

    @Override
    @NotNull
    public String getShortLabel() {
        return '[' + "Cassandra" + ']';
    }

    @Override
    @NotNull
    public Icon getIcon() {
        return Icons.eventDbIcon;
    }

    @Override
    public void render(@NotNull final AbstractDataRenderer<?> renderer, @NotNull final NodeKind nodeKind) {
        // Group nodes get the prefix and the command kind, both styled. Plain-list nodes get the
        // styled prefix and, unless collapsed, the command kind in angle brackets. EVENT_IN_GROUP
        // goes to Assertions.unreachable, so callers must not pass that kind here.
        if (nodeKind == NodeKind.GROUP_NODE) {
            renderer.setAction(PREFIX, StyledColor.groupPrefix);
            renderer.setAction(name, StyledColor.groupName);
            renderer.appendGap(Spacing.small);
        } else if (nodeKind == NodeKind.EVENT_PLAIN_LIST) {
            renderer.setAction(PREFIX, StyledColor.listPrefix);
            // the command kind is shown only while the node is expanded
            if (!collapsed) {
                // For example, the command kind "execute" is written as "<execute>" followed by a
                // small gap.
                renderer.append("<");
                renderer.append(name);
                renderer.append(">");
                renderer.appendGap(Spacing.small);
            }
        } else if (nodeKind == NodeKind.EVENT_IN_GROUP) {
            Assertions.unreachable();
        }
    }
}
