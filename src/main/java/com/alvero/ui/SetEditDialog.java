package com.alvero.ui;

import com.alvero.query.filter.XmlSelector;
import com.alvero.n.editor.SyntaxHighlightEditor;
import com.alvero.ui.scroll.ContentScrollPane;
import com.alvero.util.CleanupException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collections;
import java.util.HashSet;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public final class SetEditDialog extends ActionsDialog {
    private final XmlSelector set;
    /**
     * Names the edited name must not match, supplied by SetsDialog.getOtherNames.
     */
    private final HashSet<String> existingNames;

    private final JTextField nameField;
    /**
     * Package-visible so SetValidateAction can read and parse the draft text.
     */
    final JTextComponent textField;
    
    public SetEditDialog(XmlSelector set, HashSet<String> existingNameSet) {
        this.set = set;
        existingNames = existingNameSet;
        
        JPanel panel = new JPanel(new GridBagLayout());
        
        {
            nameField = SwingUtils.createDefaultTextField();
            panel.add(SwingUtil.label("_Name:", nameField), new LayoutConstraints(0, 0, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 3, 10)));
            {
                // Keeps the field's natural height but fixes its preferred width at 250 pixels.
                Dimension d = nameField.getPreferredSize();
                d.width = 250;
                nameField.setPreferredSize(d);
            }
            panel.add(nameField, new LayoutConstraints(1, 0, 1, 1, 1, 0, Anchor.WEST, Fill.HORIZONTAL, new Insets(0, 0, 3, 10)));

            setFocusComponent(nameField);
        }

        {
            textField = new SyntaxHighlightEditor().getTextComponent();
            // The label spans four grid columns in row 2, directly above the editor.
            panel.add(SwingUtil.label("_Text:", textField), new LayoutConstraints(0, 2, 4, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 3, 0)));
            ContentScrollPane scrollPane = new ContentScrollPane(textField);
            Dimension d = new Dimension(400, 300);
            scrollPane.setPreferredSize(d);
            // Weights of 1 in both directions together with Fill.BOTH let the text area take all
            // extra space when the dialog grows.
            panel.add(scrollPane, new LayoutConstraints(0, 3, 4, 1, 1, 1, Anchor.WEST, Fill.BOTH, new Insets(0, 0, 0, 0)));
        }

        add(panel, BorderLayout.CENTER);

        nameField.setText(set.describe());
        textField.setText(set.getXml());
        
        setActionList(Collections.singletonList(new SetValidateAction(this)));
        setDefaultActions();
    }

    /**
     * Returns an error message, or null when the trimmed name is non-empty and not in
     * existingNames; for example " Foo " is checked as "Foo".
     */
    final String validateName() {
        String name = nameField.getText().trim();
        String message;
        if (name.isEmpty()) {
            message = "Set name cannot be empty";
        } else if (existingNames.contains(name)) {
            message = "Name should be unique";
        } else {
            message = null;
        }
        return message;
    }

    @Override
    public void ok() {
        final String message = validateName();
        // Throwing before any setter runs leaves the set unchanged when the name is rejected.
        if (message != null) throw new CleanupException(message);
        String name = nameField.getText().trim();
        
        set.setName(name);
        // The text is stored trimmed, which matches what SetValidateAction parses.
        set.setXml(textField.getText().trim());
        super.ok();
    }
    
    @Override
    protected HelpTopic getHelpTopic() {
        return ConfigHelpTopics.language;
    }
}
