/*
 * Base for editors that build a styled document and pane, then call onTextChanged whenever the
 * pane's text differs from the last text seen. Checks run when the pane joins a displayed
 * hierarchy, after each setText, and every 500 ms from a Swing timer that the pane starts and
 * stops.
 */
package com.alvero.n.editor;

import javax.swing.Timer;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleContext;

public abstract class StyledTextEditor {
    protected final StyleContext styleContext;
    protected final DefaultStyledDocument document;
    protected final JTextComponent textComponent;
    /**
     * Text seen at the last check; it is null until then, so the first check always reports a
     * change.
     */
    String lastText;
    final Timer refreshTimer;

    public StyledTextEditor() {
        styleContext = new StyleContext();
        document = new DefaultStyledDocument(styleContext);
        textComponent = new HighlightTextPane(this, document);
        textComponent.setDragEnabled(true);
        // Swing timers fire on the event dispatch thread, so polling here reads the component
        // safely alongside user edits.
        refreshTimer = new Timer(500, event -> checkForChanges());
    }

    public final JTextComponent getTextComponent() {
        return textComponent;
    }

    final void checkForChanges() {
        final String text = textComponent.getText();
        if (!text.equals(lastText)) {
            lastText = text;

            onTextChanged();
        }
    }

    protected abstract void onTextChanged();
}
