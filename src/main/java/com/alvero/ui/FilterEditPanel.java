/*
 * Dialog for one filter's name and pattern list. The constructor fills a name field and a
 * word-wrapping text area from the given Setting. ok() checks the trimmed name against being empty
 * and against the names of the other filters, and only then writes the name and the trimmed
 * pattern text back into that Setting and calls super.ok(). No other code path writes to the
 * Setting, so a dialog that does not reach ok() leaves it unchanged.
 */
package com.alvero.ui;

import com.alvero.snapshot.Setting;
import com.alvero.ui.scroll.ContentScrollPane;
import com.alvero.util.CleanupException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashSet;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

final class FilterEditPanel extends ActionDialog {
    private final Setting filter;
    /**
     * Names taken by other filters; the caller leaves out the edited filter's own name so that
     * keeping it is not reported as a duplicate.
     */
    private final HashSet<String> existingNames;
    final JTextField nameField;
    final JTextArea patternArea;

    public FilterEditPanel(Setting filter, HashSet<String> existingNames) {
        super();
        if (filter == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (existingNames == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        this.filter = filter;
        this.existingNames = existingNames;

        JPanel p = new JPanel(new GridBagLayout());

        nameField = SwingUtils.createDefaultTextField();
        p.add(SwingUtil.label("_Name:", nameField),
                new LayoutConstraints(0, 0, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 5, 10)));
        p.add(nameField,
                new LayoutConstraints(1, 0, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.HORIZONTAL, new Insets(0, 0, 5, 0)));

        patternArea = SwingUtils.createDefaultTextArea();
        // Long patterns wrap at word boundaries inside the 300 by 150 scroll area instead of
        // scrolling sideways.
        patternArea.setLineWrap(true);
        patternArea.setWrapStyleWord(true);
        ContentScrollPane taScrollPane = new ContentScrollPane(patternArea);
        taScrollPane.setPreferredSize(new Dimension(300, 150));
        p.add(SwingUtil.label("Specify line-separated list of classes or methods to be filtered; '*' wildcard is accepted.\n\nTo specify classes or methods which must not be filtered, prepend the pattern with '+'.", patternArea),
                new LayoutConstraints(0, 1, 2, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(10, 0, 5, 10)));
        p.add(taScrollPane,
                new LayoutConstraints(0, 2, 2, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
        nameField.setText(this.filter.getName());
        patternArea.setText(this.filter.getValue());

        add(p, BorderLayout.CENTER);
    }

    @Override
    protected HelpTopic createAuxiliaryPanel() {
        // Points to the 'format' anchor of the filters help topic, whereas FiltersPanel uses the
        // topic itself.
        return HelpTopics.filters.withAnchor("format");
    }

    @Override
    public void ok() {
        String name = nameField.getText().trim();

        // Throwing here skips the writes below, so the Setting is unchanged; e.g. a name of three
        // spaces trims to empty and is rejected.
        if (name.isEmpty()) {
            throw new CleanupException("Filter should have not empty name");
        }

        // HashSet lookup is exact and case-sensitive on the trimmed name, so 'Foo' and 'foo' can
        // coexist.
        if (existingNames.contains(name)) {
            throw new CleanupException("Filter should have unique name");
        }

        filter.setName(name);
        filter.setValue(patternArea.getText().trim());

        super.ok();
    }
}
