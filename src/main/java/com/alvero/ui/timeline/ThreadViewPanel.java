/*
 * Row container on a GridBagLayout: the owner's header on top, taking no extra height, and the
 * timeline viewport below, taking all extra space with one spacing unit of side inset. A one-pixel
 * bottom border closes the row. The background is the table row color for the owner's scrollOffset
 * and is reapplied on look-and-feel changes.
 */
package com.alvero.ui.timeline;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.Spacing;
import com.alvero.ui.laf.ColoredBorder;
import com.alvero.ui.laf.LafTheme;

final class ThreadViewPanel
    extends JPanel
{
    public ThreadViewPanel(ThreadListView owner)
    {
      super(new GridBagLayout());

      this.owner = owner;

      add(this.owner.threadHeader, new LayoutConstraints(0, 0, 1, 1, 1.0, 0.0, Anchor.CENTER, Fill.BOTH));

      final Insets insets = new Insets(0, Spacing.toPixels(1.0), 0, Spacing.toPixels(1.0));
      add(this.owner.viewport, new LayoutConstraints(0, 1, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH, insets));

      setBorder(new ColoredBorder(LafTheme.borderColor, 0, 0, 1, 0));
    }

    final ThreadListView owner;

    final ThreadListView getOwner()
    {
        return owner;
    }

    @Override
    public void updateUI()
    {
        super.updateUI();

        // the JPanel constructor calls updateUI before the owner is set
        if (this.owner != null) {
            this.updateBackground();
        }
    }

    /**
     * ThreadListView.setSelectedIndex calls this after storing a new index.
     */
    final void updateBackground()
    {
        this.setBackground(LafTheme.TABLE.getRowColor(this.owner.scrollOffset, false));
    }
}
