/*
 * Cut entry for a text component's popup menu: it runs Swing's shared cut transfer action, binds
 * Ctrl+X (Meta+X on macOS), and is enabled only for an editable component that has a selection.
 */
package com.alvero.ui;

import com.alvero.ProfilerConfig;
import com.alvero.util.StringUtils;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.text.JTextComponent;

final class CutTextAction extends TextActionBase {
	private CutTextAction(final JTextComponent textComponent) {
		super(textComponent, TransferHandler.getCutAction());
		if (textComponent == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		CutTextAction.this.setNameAndMnemonic("Cut");
		CutTextAction.this.setAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_X, (ProfilerConfig.isMacOs ? KeyEvent.META_MASK : KeyEvent.CTRL_MASK)));
	}

	@Override
	protected boolean canExecute() {
		// Cutting removes text, so a read-only component is excluded even when text is selected.
		return this.textComponent.isEditable() && !StringUtils.isEmpty(this.textComponent.getSelectedText());
	}

	/**
	 * Public entry point; the marker argument is ignored, and attachTextPopup passes null for it.
	 */
	public CutTextAction(final JTextComponent textComponent, final UnusedMarker marker) {
		this(textComponent);
	}
}
