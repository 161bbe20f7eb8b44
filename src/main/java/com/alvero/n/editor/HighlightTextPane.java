/*
 * Text pane that ties its editor's change checks to its own life in the component tree, and forces
 * a check each time its text is replaced.
 */
package com.alvero.n.editor;

import javax.swing.JTextPane;
import javax.swing.text.StyledDocument;

class HighlightTextPane extends JTextPane {
    final StyledTextEditor editor;

    HighlightTextPane(StyledTextEditor editor, StyledDocument doc) {
        super(doc);
        this.editor = editor;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        editor.checkForChanges();
        editor.refreshTimer.start();
    }

    @Override
    public void removeNotify() {
        editor.refreshTimer.stop();
        super.removeNotify();
    }

    @Override
    public void setText(String t) {
        // Clearing the cached text makes the check after super.setText always call onTextChanged,
        // even when the new text equals the old.
        editor.lastText = null;
        super.setText(t);
        editor.checkForChanges();
    }
}
