/*
 * Titled section for the welcome screen: a heading at grid row 0 and a replaceable content
 * component at row 2, spaced below it by the welcome panel's separator gap.
 */
package com.alvero.ui;

import com.alvero.n.heading.HeadingLevel;
import com.alvero.n.heading.HeadingPanel;
import org.jetbrains.annotations.NotNull;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

final class SectionPanel2 extends JPanel {
    private JComponent content;
    final WelcomePanel welcome;

    public SectionPanel2(WelcomePanel welcome, @NotNull String name, @NotNull JComponent panel, @NotNull HeadingLevel level) {
        this.welcome = welcome;
        setLayout(new GridBagLayout());
        add(new HeadingPanel(name, level), new LayoutConstraints(0, 0, 1, 1, 1, 0, Anchor.CENTER, Fill.HORIZONTAL));
        setContent(panel);
    }

    /**
     * The old component is removed first so only one content component ever sits in row 2; refresh
     * relies on this to swap in a rebuilt snapshot list.
     */
    public final void setContent(@NotNull JComponent content) {
        if (this.content != null) {
            remove(this.content);
        }
        this.content = content;
        // The top inset is read from the welcome panel, so separatorGap must be set before any
        // section is built; as a field initialiser it is set before the constructor body runs.
        add(this.content, new LayoutConstraints(0, 2, 1, 1, 1, 1, Anchor.NORTHWEST, Fill.BOTH, new Insets(welcome.separatorGap, 0, 0, 0)));
    }
}
