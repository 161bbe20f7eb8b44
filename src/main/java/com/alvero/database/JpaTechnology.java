/*
 * Describes a call category for a JPA entity under a given provider. The constructor copies the
 * provider's prefix and tag, so the label is the prefix followed by the entity name and the short
 * label is the provider tag. render writes the prefix and entity name into the renderer, styled
 * according to the node kind.
 */
package com.alvero.database;

import com.alvero.ui.AbstractDataRenderer;
import com.alvero.ui.Icons;
import com.alvero.ui.StyledColor;
import com.alvero.ui.Spacing;
import com.alvero.util.Assertions;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public final class JpaTechnology extends CallType {

    private final String name;

    /**
     * Public, unlike the other fields, and copied from the provider at construction.
     */
    public final String prefix;

    private final String label;

    private final String tag;

    public JpaTechnology(@NotNull final String entityName, @NotNull final JpaProvider provider) {
        name = entityName;
        prefix = provider.prefix;
        tag = provider.tag;
        // For example, the entity "Order" under HIBERNATE gives the label "(JPA/Hibernate) Order".
        label = prefix + entityName;
    }

    @Override
    @NotNull
    public String getLabel() {
        return label;
    }

    @Override
    @NotNull
    public String getShortLabel() {
        return tag;
    }

    @Override
    @NotNull
    public Icon getIcon() {
        return Icons.eventDbIcon;
    }

    @Override
    public void render(@NotNull final AbstractDataRenderer<?> renderer, @NotNull final NodeKind nodeKind) {
        // Group nodes style both the prefix and the name. Plain-list nodes style the prefix and
        // append the name as plain text. EVENT_IN_GROUP goes to Assertions.unreachable, so callers
        // must not pass that kind here.
        if (nodeKind == NodeKind.GROUP_NODE) {
            renderer.setAction(prefix, StyledColor.groupPrefix);
            renderer.setAction(name, StyledColor.groupName);
            renderer.appendGap(Spacing.small);
        } else if (nodeKind == NodeKind.EVENT_PLAIN_LIST) {
            renderer.setAction(prefix, StyledColor.listPrefix);
            renderer.append(name);
            renderer.appendGap(Spacing.small);
        } else if (nodeKind == NodeKind.EVENT_IN_GROUP) {
            Assertions.unreachable();
        }
    }
}
