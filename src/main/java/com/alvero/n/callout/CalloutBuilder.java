/*
 * Collects optional callout settings through chained with-methods and turns them into a
 * CalloutPanel in build. Unset fields stay null or -1, and createPanel then skips them so the
 * panel keeps its own default for that setting. A subclass may override build to fill further
 * fields, then finish by calling createPanel.
 */
package com.alvero.n.callout;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.JComponent;

public class CalloutBuilder<T extends JComponent> {
    protected Side               side;
    protected Color              background;
    protected T                  content;
    protected Insets             padding;
    /**
     * -1 marks these two sizes as unset, because zero is a real value: a shadow size of 0 turns
     * the shadow off in the panel.
     */
    protected int                shadowSize   = -1;
    protected int                borderRadius = -1;

    /**
     * Creates a new callout panel and uses all collected settings (see with...).
     * 
     * @return a newly instantiated callout panel
     */
    public CalloutPanel<T> build() {
        return createPanel();
    }

    /**
     * Builds the panel from the settings so far; subclasses that prepare more settings in build
     * end with this.
     */
    protected final CalloutPanel<T> createPanel() {
        final CalloutPanel panel = new CalloutPanel();

        if (side != null) {
            panel.setSide(side);
        }

        if (background != null) {
            panel.setBackground(background);
        }

        if (content != null) {
            panel.setContent(content);
        }

        if (padding != null) {
            panel.setPadding(padding);
        }

        // Only the -1 default is skipped, so 0 reaches the panel; a negative value given through
        // withShadowSize or withBorderRadius is also skipped.
        if (shadowSize >= 0) {
            panel.setShadowSize(shadowSize);
        }

        if (borderRadius >= 0) {
            panel.setBorderRadius(borderRadius);
        }

        if (panel == null) throw new IllegalStateException("Method must not return null");
        return panel;
    }

    /**
     * Each with-method overwrites the earlier value and returns this builder for chaining; passing
     * null brings back the panel default.
     */
    public final CalloutBuilder<T> withSide(final Side side) {
        this.side = side;
        return this;
    }

    public final CalloutBuilder<T> withBackground(final Color background) {
        this.background = background;
        return this;
    }

    public final CalloutBuilder<T> withContent(final T content) {
        this.content = content;
        return this;
    }

    public final CalloutBuilder<T> withPadding(final Insets padding) {
        this.padding = padding;
        return this;
    }

    public final CalloutBuilder<T> withShadowSize(final int shadowSize) {
        this.shadowSize = shadowSize;
        return this;
    }

    public final CalloutBuilder<T> withBorderRadius(final int borderRadius) {
        this.borderRadius = borderRadius;
        return this;
    }
}
