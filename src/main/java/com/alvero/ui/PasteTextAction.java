/*
 * Paste entry for a text component's popup menu: it runs Swing's shared paste transfer action,
 * binds Ctrl+V (Meta+V on macOS), and is enabled only when the component is editable and the
 * clipboard offers text.
 */
package com.alvero.ui;

import com.alvero.ProfilerConfig;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.text.JTextComponent;

final class PasteTextAction extends TextActionBase {
	private PasteTextAction(final JTextComponent textComponent) {
		super(textComponent, TransferHandler.getPasteAction());
		if (textComponent == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		PasteTextAction.this.setNameAndMnemonic("Paste");
		PasteTextAction.this.setAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_V, (ProfilerConfig.isMacOs ? KeyEvent.META_MASK : KeyEvent.CTRL_MASK)));
	}

	@Override
	protected boolean canExecute() {
		// Called from beforeAction, so the clipboard is read on each check; a null result from
		// SwingUtils.getClipboardText disables the entry.
		return this.textComponent.isEditable() && (SwingUtils.getClipboardText() != null);
	}

	/**
	 * Public entry point; the marker argument is ignored, and attachTextPopup passes null for it.
	 */
	public PasteTextAction(final JTextComponent textComponent, final UnusedMarker marker) {
		this(textComponent);
	}
}
