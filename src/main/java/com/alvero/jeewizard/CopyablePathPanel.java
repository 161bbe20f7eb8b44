/*
 * Shows a read-only agent option line with a link that copies the field's text to the clipboard.
 * setPathText builds that text from the path AgentLocator.copyAgentToSafePath returns for the
 * quoted flag, combined with the given option string.
 */
package com.alvero.jeewizard;

import com.alvero.setup.AgentLocator;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.Hyperlink;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtils;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTextField;

final class CopyablePathPanel extends JPanel {
    private final JTextField pathField = SwingUtils.createTextField(5);

    public CopyablePathPanel() {
        super(new GridBagLayout());
        // Read-only so that the user can select and copy the value but cannot alter it.
        pathField.setEditable(false);
        add(pathField, new LayoutConstraints(0, 1, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.HORIZONTAL));
        add(new Hyperlink("Copy to clipboard", e -> SwingUtils.copyText(pathField.getText())), new LayoutConstraints(0, 2, 1, 1, 0.0, 0.0, Anchor.EAST, Fill.NONE, new Insets(Spacing.toPixels(0.25), 0, 0, 0)));
    }

    final void setPathText(String optionString, boolean quoted) {
        pathField.setText(AgentLocator.buildAgentOption(AgentLocator.copyAgentToSafePath(quoted), optionString));
    }
}
