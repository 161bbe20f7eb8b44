/*
 * Action with a fixed label and text that inserts that text into one target text component when
 * performed.
 */
package com.alvero.n.triggers;

import com.alvero.actions.RecentSessionAction;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import org.jetbrains.annotations.NotNull;

import javax.swing.text.JTextComponent;

final class InsertTextAction extends RecentSessionAction {
    private final String text;
    private final JTextComponent target;

    public InsertTextAction(final String label, final String text, final JTextComponent target) {
        setName(label);
        this.target = target;
        this.text = text;
    }

    public void insertText(@NotNull ViewContext ctx) {
        // replaceSelection overwrites any selected text, or inserts at the caret when nothing is
        // selected.
        target.replaceSelection(text);
    }

    @Override
    public void performAction(@NotNull UiContext ctx) {
        insertText((ViewContext) ctx);
    }
}
