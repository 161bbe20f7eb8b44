/*
 * A dialog that asks for a field name, a threshold expression and a search scope: the entire
 * snapshot or the current set. Both combo boxes are backed by string-array preferences. ok
 * validates the input, parses the thresholds and leaves the results in the public fields fieldName
 * and thresholds. When the dialog is created with findInSet, the scope choice is restored from a
 * shared boolean preference and saved back to it. Otherwise the current-set radio is disabled and
 * the entire snapshot is selected.
 */
package com.alvero.ui.search;

import com.alvero.settings.BooleanPreference;
import com.alvero.settings.StringArrayPreference;
import com.alvero.ui.ActionDialog;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.PatternField;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.TextComboBox;
import com.alvero.util.CleanupException;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

public final class FieldValueDialog extends ActionDialog {
    private final TextComboBox nameEditor;
    private final TextComboBox thresholdsEditor;
    private final JRadioButton entireSnapshotRadio;
    private final JRadioButton currentSetRadio;

    public FieldValueDialog(boolean findInSet, String initialFieldName) {
        this.findInSet = findInSet;
        this.nameEditor = new TextComboBox(new StringArrayPreference("find-object-by-field-value.names"), initialFieldName);
        // The thresholds box gets an empty string when a field name was preset and null otherwise.
        this.thresholdsEditor = new TextComboBox(new StringArrayPreference("find-object-by-field-value.thresholds"), initialFieldName != null ? "" : null);
        entireSnapshotRadio = SwingUtil.radioButton("Find in _entire snapshot");
        currentSetRadio = SwingUtil.radioButton("Find in _current set only");
        ButtonGroup group = new ButtonGroup();
        group.add(currentSetRadio);
        group.add(entireSnapshotRadio);
        // Focus goes to the thresholds box when the field name is preset, since only the
        // thresholds are left to enter. Otherwise it goes to the name box.
        setFocusComponent((JComponent) (initialFieldName != null ? thresholdsEditor : nameEditor).getEditor().getEditorComponent());
        FormBuilder builder = new FormBuilder(2);
        builder.addFixed(SwingUtil.label("Field name:", nameEditor.getEditor().getEditorComponent())).setInsets(0, 0, 3, 10);
        builder.addHorizontal(nameEditor).setInsets(0, 0, 3, 0);
        nameEditor.setEditable(true);
        // The natural height is read before the sizes are overridden, so only the width is pinned:
        // 250 minimum and preferred, 350 maximum.
        Dimension nameFieldSize = nameEditor.getPreferredSize();
        nameEditor.setMinimumSize(new Dimension(250, nameFieldSize.height));
        nameEditor.setPreferredSize(new Dimension(250, nameFieldSize.height));
        nameEditor.setMaximumSize(new Dimension(350, nameFieldSize.height));
        // A three-column sub-form places the label, the help link and the closing "):" in one row,
        // so the link sits inside the parentheses.
        FormBuilder thresholdLabelBuilder = new FormBuilder(3);
        thresholdLabelBuilder.addFixed(SwingUtil.label("Thresholds (", thresholdsEditor.getEditor().getEditorComponent())).setInsets(0, 0, 3, 0);
        // The accepted syntax is one exact value, or a minimum and a maximum separated by a single
        // space.
        thresholdLabelBuilder.addFixed(PatternField.createHelpLink("Syntax:\n\n<exact value>\n<min value> <max value>")).setInsets(0, 0, 3, 0);
        thresholdLabelBuilder.addFixed(SwingUtil.label("):")).setInsets(0, 0, 3, 10);
        builder.addFixed(thresholdLabelBuilder.createPanel());
        builder.addHorizontal(thresholdsEditor).setInsets(0, 0, 3, 0);
        thresholdsEditor.setEditable(true);
        Dimension thresholdsFieldSize = thresholdsEditor.getPreferredSize();
        thresholdsEditor.setMinimumSize(new Dimension(250, thresholdsFieldSize.height));
        thresholdsEditor.setPreferredSize(new Dimension(250, thresholdsFieldSize.height));
        thresholdsEditor.setMaximumSize(new Dimension(350, thresholdsFieldSize.height));
        builder.addHorizontalRowSpanning(entireSnapshotRadio).setInsets(10, 0, 0, 0);
        builder.addHorizontalRowSpanning(currentSetRadio);
        add(builder.createPanel(), BorderLayout.CENTER);
        getOkAction().setText("Find");
        // Only when the current-set scope is available is the stored choice applied. Otherwise the
        // entire snapshot is forced.
        if (findInSet) {
            currentSetRadio.setSelected(findInSetOption.getValue());
            entireSnapshotRadio.setSelected(!findInSetOption.getValue());
        } else {
            currentSetRadio.setEnabled(false);
            entireSnapshotRadio.setSelected(true);
        }
    }

    /**
     * Returns whether the current-set radio is selected; it changes no button.
     */
    public boolean updateDefaultButton() {
        return currentSetRadio.isSelected();
    }

    /**
     * Static, so every instance reads and writes the same stored choice. It defaults to true,
     * which selects the current set.
     */
    private static final BooleanPreference findInSetOption = new BooleanPreference("find-object-by-field-value.find-in-set", true);
    private final boolean findInSet;

    public String fieldName;
    /**
     * Both public fields are assigned before validation in ok, so after a rejected attempt they
     * can hold empty or invalid values. Read them only after ok succeeds.
     */
    public Thresholds thresholds;

    /**
     * The checks run in order: an empty name, an empty thresholds text, then the parsed result.
     * For example, "10 500" passes, while "10 20 30" fails isValid. Any failure throws before
     * super.ok is reached.
     */
    @Override
    public void ok() {
        this.fieldName = nameEditor.getText();
        if (fieldName.isEmpty()) throw new CleanupException("Please specify the field name");
        final String thresholdsText = thresholdsEditor.getText();
        if (thresholdsText.isEmpty()) throw new CleanupException("Please specify the thresholds. Click the \"?\" link for help.");
        this.thresholds = new Thresholds(thresholdsText);
        if (!thresholds.isValid()) throw new CleanupException("Specified thresholds are incorrect. Click the \"?\" link for help.");
        // Saved only when the radio could be changed, so the forced entire-snapshot state never
        // overwrites the stored choice.
        if (findInSet) {
            findInSetOption.setValue(currentSetRadio.isSelected());
        }
        super.ok();
    }
}
