/*
 * Legend row shown above the timeline. It places two italic labels side by side in a grid bag,
 * each with a dot icon in one of TimelinePanel's event colors.
 */
package com.alvero.n.calltree2;

import com.alvero.ui.Anchor;
import com.alvero.ui.DotIcon;
import com.alvero.ui.Fill;
import com.alvero.ui.Fonts;
import com.alvero.ui.LayoutConstraints;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

final class TimelineLegendPanel extends JPanel {

    public TimelineLegendPanel() {
        super(new GridBagLayout());
        DotIcon notClosedIcon = new DotIcon(TimelinePanel.closedEventColor);
        // The 10 is SwingConstants.LEADING, which sets the label's horizontal alignment.
        JLabel notClosedLabel = new JLabel("Closed event", notClosedIcon, 10);
        this.add(notClosedLabel, new LayoutConstraints(0, 0, 1, 1, 0.0D, 0.0D, Anchor.WEST, Fill.HORIZONTAL));
        notClosedLabel.setFont(Fonts.getItalicFont());
        DotIcon closedIcon = new DotIcon(TimelinePanel.openEventColor);
        JLabel closedLabel = new JLabel("Non-closed event", closedIcon, 10);
        // The second label sits in grid column 1 with 10 pixels of space on its left and right.
        this.add(closedLabel, new LayoutConstraints(1, 0, 1, 1, 0.0D, 0.0D, Anchor.WEST, Fill.HORIZONTAL, new Insets(0, 10, 0, 10)));
        closedLabel.setFont(Fonts.getItalicFont());
    }
}
