/*
 * Combines a text field with a button to its right. A keyboard shortcut registered on the field
 * clicks that button. The shortcut and the label together build the button's tooltip, so
 * setShortcut and setLabel both rebuild it. setColumns sizes the whole panel from the width of a
 * run of 'W' characters.
 */
package com.alvero.ui;

import com.alvero.n.tooltip.TooltipAnchor;
import com.alvero.n.tooltip.TooltipManager;
import com.alvero.util.Asserts;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Text field with shortcut button.
 */
public final class ShortcutTextField extends JPanel {
	public final JTextField textField = SwingUtils.createDefaultTextField();

	public final JButton button;

	private KeyStroke shortcut;

	private String label;

	public ShortcutTextField() {
		super(new BorderLayout());
		add(this.textField, BorderLayout.CENTER);
		// The button is built only after the text field exists, since it receives that field.
		this.button = new EllipsisButton(this.textField);
		add(this.button, BorderLayout.EAST);
		// The default shortcut is Ctrl+Space, active while the text field has focus.
		setShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.CTRL_MASK), JComponent.WHEN_FOCUSED);
	}

	public final String getText() {
		// Leading and trailing whitespace is removed, so the result can differ from what the field
		// shows.
		String result = this.textField.getText().trim();
		if (result == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}

	public final void setText(String path) {
		this.textField.setText(path);
	}

	/**
	 * The old keystroke is unregistered before the new one is bound, so only one shortcut is
	 * active at a time. Passing null removes the shortcut and drops it from the tooltip.
	 */
	public final void setShortcut(KeyStroke keyStroke, int condition) {
		if (this.shortcut != null) {
			this.textField.unregisterKeyboardAction(this.shortcut);
		}
		if (keyStroke != null) {
			// The shortcut calls doClick, so it goes through the same listeners as a mouse click
			// on the button.
			this.textField.registerKeyboardAction(event -> this.button.doClick(), keyStroke, condition);
		}
		this.shortcut = keyStroke;
		updateTooltip();
	}

	public final void setLabel(String label) {
		this.label = label;
		updateTooltip();
	}

	/**
	 * The tooltip takes one of four forms: "label (shortcut)", just the label, just the shortcut,
	 * or an empty string when neither is set.
	 */
	private void updateTooltip() {
		StringBuilder tooltipText = new StringBuilder();
		if (this.label != null) {
			tooltipText.append(this.label);
		}
		if (this.shortcut != null) {
			// Parentheses are added only when a label precedes the shortcut.
			boolean parentheses = tooltipText.length() != 0;
			if (parentheses) {
				tooltipText.append(" (");
			}
			tooltipText.append(SwingUtils.keyStrokeToString(this.shortcut));
			if (parentheses) {
				tooltipText.append(")");
			}
		}
		TooltipManager tooltipManager = TooltipManager.getInstance();
		tooltipManager.setTooltipText(this.button, tooltipText.toString());
		tooltipManager.setTooltipAnchor(this.button, TooltipAnchor.RIGHT);
	}

	/**
	 * Sets the width to that of the given number of 'W' characters.
	 *
	 * @param chars
	 *            number of chars
	 */
	public final void setColumns(int chars) {
		// Zero or negative counts go to Asserts.fail(). A negative count would then fail when the
		// array is created.
		if (chars <= 0) {
			Asserts.fail();
		}
		char[] text = new char[chars];
		for (int index = 0; index < text.length; index++) {
			text[index] = 'W';
		}
		// Keeps the current preferred height and replaces only the width. For example,
		// setColumns(3) sets the width to the measured width of "WWW" in the text field's font.
		Dimension size = getPreferredSize();
		Dimension width = new Dimension(getFontMetrics(this.textField.getFont()).charsWidth(text, 0, text.length),
				size.height);
		// Minimum and preferred size are fixed here. A later font change does not resize the
		// panel.
		setMinimumSize(width);
		setPreferredSize(width);
	}
}
