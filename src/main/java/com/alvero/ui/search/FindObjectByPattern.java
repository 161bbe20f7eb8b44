/*
 * Dialog for finding snapshot objects by a text pattern. The constructor lays out the pattern
 * combo box with a syntax help link, the case option, the scope choice (entire snapshot or current
 * set), and the target types (String, char[], and byte[] decoded with a chosen encoding). It then
 * fills each control from static preferences. ok validates the pattern before passing control to
 * ActionDialog's ok. saveSettings writes the controls back to the same preferences and keeps a
 * history of at most 20 patterns.
 */
package com.alvero.ui.search;

import com.alvero.n.allocations.TextDecoder;
import com.alvero.settings.BooleanPreference;
import com.alvero.settings.StringArrayPreference;
import com.alvero.settings.StringPreference;
import com.alvero.ui.ActionDialog;
import com.alvero.ui.CellConstraints;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.ItemComboBox;
import com.alvero.ui.PatternField;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.SwingUtils;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.Patterns;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

public final class FindObjectByPattern extends ActionDialog {
    /**
     * Starts with no items; the constructor replaces its model with the saved pattern history.
     */
    private final ItemComboBox<String> patternComboBox = SwingUtils.createComboBox(new String[0]);
    private final JCheckBox caseSensitiveBox = SwingUtil.checkBox("Case _sensitive");
    private final JRadioButton entireSnapshotButton = SwingUtil.radioButton("Find in _entire snapshot");
    private final JRadioButton currentSetButton = SwingUtil.radioButton("Find in _current set only");
    private final JCheckBox stringsBox = SwingUtil.checkBox("Search in java.lang.S_tring instances");
    private final JCheckBox charArraysBox = SwingUtil.checkBox("Search in c_har[] instances");
    /**
     * The label ends with a space because the encoding combo box sits right after it on the same
     * row.
     */
    private final JCheckBox byteArraysBox = SwingUtil.checkBox("Search in _byte[] instances using encoding ");
    private final ItemComboBox<String> encodingComboBox = TextDecoder.availableCharsets();

    public static final StringPreference patternSetting = new StringPreference("find-object-by-pattern.pattern");
    private static final StringArrayPreference availablePatternsSetting = new StringArrayPreference("find-object-by-pattern.available-patterns");
    public static final BooleanPreference caseSensitiveSetting = new BooleanPreference("find-object-by-pattern.case-sensitive", false);
    private static final BooleanPreference findInSetSetting = new BooleanPreference("find-object-by-pattern.find-in-set", false);
    public static final BooleanPreference inStringsSetting = new BooleanPreference("find-object-by-pattern.in-strings", true);
    public static final BooleanPreference inCharArraysSetting = new BooleanPreference("find-object-by-pattern.in-char-arrays", false);
    public static final BooleanPreference inByteArraysSetting = new BooleanPreference("find-object-by-pattern.in-byte-arrays", false);
    public static final StringPreference encodingSetting = new StringPreference("find-object-by-pattern.in-byte-arrays.encoding");

    /**
     * When showIsActiveSet is false, the current-set option is disabled and the search scope is
     * forced to the entire snapshot.
     */
    public FindObjectByPattern(boolean showIsActiveSet) {
        // The group makes the two scope buttons mutually exclusive.
        final ButtonGroup setGroup = new ButtonGroup();
        setGroup.add(currentSetButton);
        setGroup.add(entireSnapshotButton);

        // Initial focus goes to the combo box's text editor, so the user can type a pattern
        // straight away.
        setFocusComponent((JComponent) patternComboBox.getEditor().getEditorComponent());

        FormBuilder form = new FormBuilder(2);
        // Four columns: the label, the help link, the closing "):", and the combo box, which is
        // the only one that stretches.
        FormBuilder patternRow = new FormBuilder(4);

        // The label's mnemonic targets the editor component, so its shortcut moves focus into the
        // text field rather than onto the combo box.
        CellConstraints block = patternRow.addFixed(SwingUtil.label("_Pattern (", patternComboBox.getEditor().getEditorComponent()));
        block.margin(0, 0, 3, 0);

        block = patternRow.addFixed(PatternField.createHelpLink("Simple syntax:\n\n" + "  Use \"*\" as a wildcard; all other characters are matched as is.\n\n" + "Full regex syntax:\n\n" + "  To use the full regex syntax, prepend the pattern with \"=\" sign\n" + "  (the sign itself will not be included to the pattern)."));
        block.margin(0, 0, 3, 0);

        block = patternRow.addFixed(SwingUtil.label("):"));
        block.margin(0, 0, 3, 10);

        block = patternRow.addHorizontal(patternComboBox);
        block.margin(0, 0, 3, 0);

        block = form.addHorizontalRowSpanning(patternRow.createPanel());

        // Editable so new patterns can be typed, not only picked from history. The width is fixed
        // at 250 with room to grow to 350, and the height follows the combo's own preferred size.
        patternComboBox.setEditable(true);
        Dimension size = patternComboBox.getPreferredSize();
        patternComboBox.setMinimumSize(new Dimension(250, size.height));
        patternComboBox.setPreferredSize(new Dimension(250, size.height));
        patternComboBox.setMaximumSize(new Dimension(350, size.height));

        block = form.addHorizontalRowSpanning(caseSensitiveBox);

        block = form.addHorizontalRowSpanning(entireSnapshotButton);
        block.margin(10, 0, 0, 0);

        block = form.addHorizontalRowSpanning(currentSetButton);

        block = form.addHorizontalRowSpanning(stringsBox);
        block.margin(10, 0, 0, 0);

        block = form.addHorizontalRowSpanning(charArraysBox);

        // The byte[] checkbox and the encoding combo share one row of the two-column form, and the
        // combo fills the remaining width.
        block = form.addFixed(byteArraysBox);

        block = form.addFixed(encodingComboBox);
        block.fill = CellConstraints.HORIZONTAL;

        add(form.createPanel(), BorderLayout.CENTER);

        getOkAction().setName("Find");

        patternComboBox.setModel(SwingUtils.createComboBoxModel(availablePatternsSetting.getValues()));
        // Selecting the last pattern on an editable combo shows it even when it is not in the
        // history list.
        patternComboBox.setSelectedItem(patternSetting.getValue());
        caseSensitiveBox.setSelected(caseSensitiveSetting.getValue());

        if (showIsActiveSet) {
            currentSetButton.setSelected(findInSetSetting.getValue());
            entireSnapshotButton.setSelected(!findInSetSetting.getValue());
        }
        else {
            currentSetButton.setEnabled(false);
            entireSnapshotButton.setSelected(true);
        }

        stringsBox.setSelected(inStringsSetting.getValue());
        charArraysBox.setSelected(inCharArraysSetting.getValue());
        byteArraysBox.setSelected(inByteArraysSetting.getValue());
        encodingComboBox.setSelectedItem(encodingSetting.getValue());
    }

    /**
     * Returns true exactly when the current-set scope button is selected.
     */
    public boolean updateDefaultButton() {
        return currentSetButton.isSelected();
    }

    public void saveSettings() {
        String pattern = (String) patternComboBox.getSelectedItem();
        // The raw text is stored here, while the history below stores trimmed entries.
        patternSetting.setValue(pattern);
        List<String> patterns = new ArrayList<String>();
        if (pattern == null) {
            Asserts.fail();
        }
        // The trimmed current pattern goes first, followed by existing entries in order, with
        // duplicates skipped. Example: items "a" and "b" with current pattern "b " give the
        // history "b", "a".
        patterns.add(pattern.trim());
        // keep at most 20 distinct patterns, the current one first
        for (int i = 0; i < patternComboBox.getItemCount(); i++) {
            String item = patternComboBox.getItemAt(i).trim();
            if (!patterns.contains(item)) {
                patterns.add(item);
            }
            // The check runs after each add, so the list stops at exactly 20 entries.
            if (patterns.size() == 20) {
                break;
            }
        }
        availablePatternsSetting.setValues(patterns);
        caseSensitiveSetting.setValue(caseSensitiveBox.isSelected());
        findInSetSetting.setValue(currentSetButton.isSelected());
        inStringsSetting.setValue(stringsBox.isSelected());
        inCharArraysSetting.setValue(charArraysBox.isSelected());
        inByteArraysSetting.setValue(byteArraysBox.isSelected());
        encodingSetting.setValue((String) encodingComboBox.getSelectedItem());
    }

    @Override
    public void ok() {
        String pattern = (String) patternComboBox.getSelectedItem();
        if (pattern == null) {
            Asserts.fail();
        }
        // The pattern is trimmed, so a pattern of only spaces counts as empty and is rejected with
        // a message.
        pattern = pattern.trim();
        if (pattern.isEmpty()) {
            throw new CleanupException("Please specify pattern");
        }

        try {
            // Compiled only to check the syntax, using the case-sensitive flag; the result is
            // discarded.
            Patterns.compile(pattern, caseSensitiveBox.isSelected(), false);
        }
        catch (PatternSyntaxException ee) {
            // A syntax error becomes a CleanupException with a readable message, and super.ok is
            // not reached.
            throw new CleanupException("Incorrect syntax of regular expression");
        }

        super.ok();
    }
}
