/*
 * A labelled, editable combo box for an integer inspection setting, with an optional trailing
 * caption. The text is persisted in a string-array preference scoped to the inspection. Pressing
 * Enter in the field validates all of the inspection's options and starts a run.
 * InspectionPanel.validateOptions calls getIntValue and then the subclass's checkValue.
 */
package com.alvero.n.inspection_view;

import com.alvero.settings.StringArrayPreference;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.TextComboBox;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class NumberOption implements OptionControl {
    private final JPanel panel;
    private final TextComboBox valueField;
    final InspectionPanel inspection;

    // Operations

    public NumberOption(InspectionPanel owner, String leftCaption, int defaultValue, String rightCaption, String preferenceKey) {
        this.inspection = owner;
        panel = new JPanel(new GridBagLayout());

        panel.add(new JLabel(leftCaption),
            new LayoutConstraints(0, 0, 1, 1,
                0.0, 0.0,
                Anchor.WEST, Fill.NONE,
                new Insets(0, 0, 0, 0))
        );

        // The default is stored as a one-element array, so 1024 becomes {"1024"}. Reading
        // inspection.inspectionKey works because InspectionPanel assigns it before createOptions.
        StringArrayPreference lengthProperty = new StringArrayPreference("inspections." + inspection.inspectionKey + "." + preferenceKey, new String[]{Integer.toString(defaultValue)});
        valueField = new TextComboBox(lengthProperty, null);
        // Sized to about six characters of text.
        valueField.setCharWidth(6);
        // If validateOptions throws CleanupException, start is skipped. start(true) makes the
        // thread clear the running flag when it finishes.
        valueField.getEditorField().registerKeyboardAction(
            event -> {
                owner.validateOptions();
                owner.start(true);
            },
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
            JComponent.WHEN_FOCUSED
        );
        // Only this column has weightx, so the field stretches horizontally to take spare width.
        panel.add(valueField,
            new LayoutConstraints(1, 0, 1, 1,
                /*weightx=*/ 1.0, 0.0,
                Anchor.WEST, Fill.HORIZONTAL,
                new Insets(0, 5, 0, 0))
        );

        // A null right caption, as MinWasteOption passes, leaves out the third column.
        if (rightCaption != null) {
            panel.add(new JLabel(rightCaption),
                new LayoutConstraints(2, 0, 1, 1,
                    0.0, 0.0,
                    Anchor.WEST, Fill.NONE,
                    new Insets(0, 5, 0, 0))
            );
        }
    }

    // Interface: OptionControl

    @Override
    public final JComponent getComponent() {
        return panel;
    }

    // Implementation hooks

    // Default: check passed
    protected String checkValue(int possibleValue) {
        return null;
    }

    // Accessing

    public final int getIntValue() {
        return Integer.parseInt(valueField.getTypedText());
    }
}
