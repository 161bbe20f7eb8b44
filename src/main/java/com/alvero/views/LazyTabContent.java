/*
 * Hosts one view's panel for a given context and delays creating it when the view has a content
 * provider. With a provider, a centred hyperlink carrying the provider's label appears first, and
 * clicking it replaces the link with the real panel. Without a provider, the panel is created at
 * once.
 */
package com.alvero.views;

import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.Hyperlink;
import com.alvero.ui.Icons;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtil;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.n.binding.UiContext;

import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

final class LazyTabContent<ContextType extends UiContext> extends JPanel {
    private final AbstractView<ContextType> tab;

    public LazyTabContent(final AbstractView<ContextType> tab, final ContextType context) {
        super(new GridBagLayout());
        if (tab == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (context == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        this.tab = tab;
        final ViewContentProvider provider = tab.getProvider();
        if (provider != null) {
            // The click handler clears the border, removes the link and lays out the new panel to
            // fill the space. revalidate and repaint make the swap visible.
            Hyperlink link = new Hyperlink(provider.getLabel(), event -> {
                setBorder(null);
                removeAll();
                add(tab.createPanel(context), new LayoutConstraints(0, 0, 1, 1, 1, 1, Anchor.CENTER, Fill.BOTH));
                revalidate();
                repaint();
            });
            // Registers the provider's source as a context hint for the link.
            ContextRegistry.addHint(link, provider.getSource());
            link.setIcon(Icons.startIcon);
            JPanel wrapper = SwingUtil.wrapCenter(link);
            wrapper.setBorder(BorderFactory.createEmptyBorder(Spacing.toPixels(0.25), Spacing.toPixels(0.25), Spacing.toPixels(0.25), Spacing.toPixels(0.25)));
            add(wrapper, new LayoutConstraints(0, 0, 1, 1, 1, 1, Anchor.CENTER, Fill.NONE));
        } else {
            add(tab.createPanel(context), new LayoutConstraints(0, 0, 1, 1, 1, 1, Anchor.CENTER, Fill.BOTH));
        }
    }
}
