/*
 * Builds the dialog content for choosing the from and to sets of a path search. Each set is shown
 * in a read-only text field whose button opens a SetChooserPage that starts from the current
 * filter. A confirmed choice replaces both the filter and its displayed description. loadFrom
 * fills both fields from saved SetPairSettings, and the chosen filters are kept in the inherited
 * from and to fields.
 */
package com.alvero.actions;

import com.alvero.query.filter.Filter;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.SetChooserPage;
import com.alvero.ui.ShortcutTextField;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.search.SetPairDialog;
import com.alvero.ui.search.SetPairSettings;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

final class PathSetsPanel
    extends SetPairDialog {

    private ShortcutTextField fromSetField;
    private ShortcutTextField toSetField;

    @Override
    protected JPanel createContentPanel() {
        fromSetField = new ShortcutTextField();
        // Alt+M and Alt+O trigger the field buttons anywhere in the focused window, matching the
        // underscored letters in the "Fro_m:" and "T_o:" labels.
        fromSetField.setShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_M,
                InputEvent.ALT_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
        fromSetField.textField.setColumns(30);

        toSetField = new ShortcutTextField();
        toSetField.setShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_O,
                InputEvent.ALT_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
        toSetField.textField.setColumns(30);

        // Uses a two-row grid: labels sit in column 0 with no stretch and 10 pixels of right
        // padding, fields sit in column 1 and take all extra width, and each row has 3 pixels
        // below it.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(SwingUtil.label("Fro_m:", fromSetField.button),
                new LayoutConstraints(0,
                        0, 1, 1, 0.0, 0.0, Anchor.WEST,
                        Fill.NONE, new Insets(0, 0, 3, 10)));
        fromSetField.textField.setEditable(false);
        fromSetField.button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // The chooser starts from the current from filter; if the chooser is not
                // confirmed, the field keeps its value.
                SetChooserPage chooser = new SetChooserPage(from);
                if (!chooser.showDialog("Choose Set").isOk()) {
                    return;
                }
                setFromSet(chooser.updateDefaultButton());
            }
        });
        panel.add(fromSetField,
                new LayoutConstraints(1, 0, 1, 1, 1.0,
                        0.0, Anchor.CENTER,
                        Fill.HORIZONTAL, new Insets(0, 0, 3, 0)));

        panel.add(SwingUtil.label("T_o:", toSetField.button),
                new LayoutConstraints(0,
                        1, 1, 1, 0.0, 0.0, Anchor.WEST,
                        Fill.NONE, new Insets(0, 0, 3, 10)));
        toSetField.textField.setEditable(false);
        toSetField.button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                SetChooserPage chooser0 = new SetChooserPage(to);
                if (!chooser0.showDialog("Choose Set").isOk()) {
                    return;
                }
                setToSet(chooser0.updateDefaultButton());
            }
        });
        panel.add(toSetField,
                new LayoutConstraints(1, 1, 1, 1, 1.0,
                        0.0, Anchor.CENTER,
                        Fill.HORIZONTAL, new Insets(0, 0, 3, 0)));

        return panel;
    }

    @Override
    public void loadFrom(SetPairSettings settings) {
        if (settings == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        super.loadFrom(settings);
        setFromSet(settings.from);
        setToSet(settings.to);
    }

    /**
     * Stores the filter and shows its description; a null filter sets the text to null.
     */
    private void setFromSet(Filter filter) {
        this.from = filter;
        String description = this.from != null ? from.describe() : null;
        fromSetField.setText(description);
    }

    private void setToSet(Filter filter) {
        this.to = filter;
        String description = this.to != null ? to.describe() : null;
        toSetField.setText(description);
    }
}
