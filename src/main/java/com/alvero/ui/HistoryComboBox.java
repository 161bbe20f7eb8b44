/*
 * Editable combo box that keeps a short history of typed entries in a StringArrayPreference.
 * History is loaded into the model when the component is added to a hierarchy and saved when it is
 * removed. On Enter the typed text is parsed, moved to the top and passed on by clicking the root
 * pane's default button. Subclasses supply parse(), which also filters the history: entries for
 * which it throws NamedException are dropped on load and on save.
 */
package com.alvero.ui;

import com.alvero.settings.StringArrayPreference;
import com.alvero.util.Asserts;
import com.alvero.util.EdtCheck;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

public abstract class HistoryComboBox<T> extends JComboBox<String> {
    private final StringArrayPreference history;
    /**
     * Placed in the editor on each addNotify; null leaves the editor text as it is.
     */
    private String initialText;

    protected HistoryComboBox(StringArrayPreference pp, String initialText) {
        super();
        if (pp == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        EdtCheck.check();
        this.history = pp;
        this.initialText = initialText;
        setEditable(true);
    }

    public final void setInitialText(String text) {
        initialText = text;
    }

    protected abstract T parse(String str);

    /**
     * A look-and-feel change can install a new editor, so the typed text is kept and restored, and
     * the Enter binding is registered on the current editor field.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final void updateUI() {
        ComboBoxEditor editor = getEditor();
        // The editor can be null here, because JComboBox calls updateUI from its constructor
        // before any editor is installed.
        JTextComponent editorComponent = editor != null ? (JTextComponent) editor.getEditorComponent() : null;
        String s = editorComponent != null ? editorComponent.getText() : null;

        super.updateUI();

        if (s != null) {
            setTypedText(s);
        }

        // If parse throws, the history and the default button are left untouched.
        getEditorField().registerKeyboardAction(
            ev -> {
                if (isPopupVisible()) {
                    setPopupVisible(false);
                }
                T k = parse(getTypedText());
                moveCurrentToTop();
                clickDefaultButton(k);
            },
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
            JComponent.WHEN_FOCUSED
        );
    }

    @Override
    public final void addNotify() {
        super.addNotify();

        loadHistory();

        if (initialText != null) {
            setTypedText(initialText);
        }
    }

    @Override
    public final void removeNotify() {
        saveHistory();

        super.removeNotify();
    }

    /**
     * Fixes the minimum and preferred width to charWidth 'W' characters in the editor font and
     * keeps the preferred height; e.g. charWidth 10 with an 11-pixel W gives 110.
     */
    public final void setCharWidth(int charWidth) {
        if (charWidth <= 0) {
            Asserts.fail();
        }

        // measure the width from a run of wide characters
        char[] chars = new char[charWidth];
        for (int i = 0; i < charWidth; i++) {
            chars[i] = 'W';
        }
        Dimension prefSize = getPreferredSize();
        Dimension dim = new Dimension(
                getFontMetrics(getEditorField().getFont()).charsWidth(chars, 0, chars.length),
                prefSize.height);
        setMinimumSize(dim);
        setPreferredSize(dim);
    }

    /**
     * Rebuilds the model with the typed text first, then the earlier entries in order without
     * duplicates, up to seven items; e.g. typing 'b' over [a, b, c] gives [b, a, c]. The typed
     * text is added even when empty.
     */
    private void moveCurrentToTop() {
        DefaultComboBoxModel<String> model = (DefaultComboBoxModel<String>) getModel();
        ArrayList<String> newItems = new ArrayList(model.getSize() + 1);

        newItems.add(getTypedText());
        for (int i = 0; i < model.getSize() && newItems.size() < 7; i++) {
            String s = model.getElementAt(i);
            if (!newItems.contains(s)) {
                newItems.add(s);
            }
        }

        model.removeAllElements();
        newItems.forEach(model::addElement);
        setSelectedIndex(0);
    }

    public final JTextField getEditorField() {
        JTextField rv = (((JTextField) getEditor().getEditorComponent()));
        if (rv != null) {
            return rv;
        }

        throw new IllegalStateException("Method must not return null");
    }

    /**
     * Trimmed, so leading and trailing spaces never reach the history.
     */
    public final String getTypedText() {
        String rv = getEditorField().getText().trim();
        if (rv != null) {
            return rv;
        }

        throw new IllegalStateException("Method must not return null");
    }

    public final void setTypedText(String t) {
        getEditorField().setText(t);
    }

    /**
     * By default ignores t and clicks the root pane's default button, if there is one.
     */
    protected void clickDefaultButton(T t) {
        JRootPane rootPane = getRootPane();
        if (rootPane != null) {
            JButton b = rootPane.getDefaultButton();
            if (b != null) {
                b.doClick();
            }
        }
    }

    private void loadHistory() {
        @SuppressWarnings("unchecked")
        DefaultComboBoxModel<String> model = (DefaultComboBoxModel<String>) getModel();
        // Entries whose parse throws NamedException are skipped; any other exception propagates.
        for (String s : history.getValues()) {
            try {
                parse(s);
                model.addElement(s);
            } catch (NamedException e) {
            }
        }
    }

    protected void saveHistory() {
        // The current text is moved to the top first, so it is remembered even without Enter.
        moveCurrentToTop();

        @SuppressWarnings("unchecked")
        DefaultComboBoxModel<String> model = (DefaultComboBoxModel<String>) getModel();
        ArrayList<String> list = new ArrayList(model.getSize());
        for (int i = 0; i < model.getSize(); i++) {
            String s = model.getElementAt(i);
            try {
                parse(s);
                list.add(s);
            } catch (NamedException e) {
            }
        }

        history.setValues(list);
    }
}
