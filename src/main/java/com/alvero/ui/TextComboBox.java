/*
 * HistoryComboBox over plain strings whose parse is normalize(). The default normalize returns its
 * text unchanged, so every history entry is kept; an override that throws NamedException drops an
 * entry from the history. getText and setText work on the trimmed editor text.
 */
package com.alvero.ui;

import javax.swing.JTextField;

import com.alvero.settings.StringArrayPreference;

public class TextComboBox extends HistoryComboBox {
    public TextComboBox(StringArrayPreference pp, String initialText) {
        super(pp, initialText);
        if (pp == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
    }

    protected String normalize(String text) {
        if (text == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (text != null) {
            return text;
        }

        throw new IllegalStateException("Method must not return null");
    }

    @Override
    protected Object parse(String text) {
        if (text == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // Whatever normalize returns is the parsed value that Enter passes to clickDefaultButton.
        String rv = normalize(text);
        if (rv != null) {
            return rv;
        }

        throw new IllegalStateException("Method must not return null");
    }

    /**
     * Trimmed, so 'abc ' reads back as 'abc'.
     */
    public final String getText() {
        return getTypedText();
    }

    public final void setText(String text) {
        setTypedText(text);
    }

    public final JTextField getTextComponent() {
        return getEditorField();
    }
}
