/*
 * Describes an HBase call category. The label is the fixed prefix followed by the command kind,
 * and the short label is always "[HBase]". render writes the prefix and command kind into the
 * renderer, styled according to the node kind. Unlike the Cassandra type, it has no collapsed
 * state and no highlighting.
 */
package com.alvero.database;

import com.alvero.ui.AbstractDataRenderer;
import com.alvero.ui.Icons;
import com.alvero.ui.StyledColor;
import com.alvero.ui.Spacing;
import com.alvero.util.Assertions;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public final class HBaseTechnology extends CallType {

    public static final String PREFIX = "(HBase) ";

    private final String name;

    private final String label;

    public HBaseTechnology(@NotNull final String commandKind) {
        name = commandKind;
        // For example, the command kind "get" gives the label "(HBase) get".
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
        return '[' + "HBase" + ']';
    }

    @Override
    @NotNull
    public Icon getIcon() {
        return Icons.eventDbIcon;
    }

    @Override
    public void render(@NotNull final AbstractDataRenderer<?> renderer, @NotNull final NodeKind nodeKind) {
        // Group nodes style both the prefix and the name. Plain-list nodes style the prefix and
        // append the name as plain text. EVENT_IN_GROUP goes to Assertions.unreachable, so that
        // kind must not be passed here.
        if (nodeKind == NodeKind.GROUP_NODE) {
            renderer.setAction(PREFIX, StyledColor.groupPrefix);
            renderer.setAction(name, StyledColor.groupName);
            renderer.appendGap(Spacing.small);
        } else if (nodeKind == NodeKind.EVENT_PLAIN_LIST) {
            renderer.setAction(PREFIX, StyledColor.listPrefix);
            renderer.append(name);
            renderer.appendGap(Spacing.small);
        } else if (nodeKind == NodeKind.EVENT_IN_GROUP) {
            Assertions.unreachable();
        }
    }
}
