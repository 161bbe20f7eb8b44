/*
 * Copy entry for a text component's popup menu: it runs Swing's shared copy transfer action on the
 * component, binds Ctrl+C (Meta+C on macOS), and is enabled only while text is selected.
 */
package com.alvero.ui;

import com.alvero.ProfilerConfig;
import com.alvero.util.StringUtils;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.text.JTextComponent;

final class CopyTextAction extends TextActionBase {
	private CopyTextAction(final JTextComponent textComponent) {
		super(textComponent, TransferHandler.getCopyAction());
		// super already rejects a null component, so a null argument fails there before this check
		// runs.
		if (textComponent == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		CopyTextAction.this.setNameAndMnemonic("Copy");
		CopyTextAction.this.setAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_C, (ProfilerConfig.isMacOs ? KeyEvent.META_MASK : KeyEvent.CTRL_MASK)));
	}

	@Override
	protected boolean canExecute() {
		// getSelectedText returns null when nothing is selected, and StringUtils.isEmpty decides
		// whether that counts as nothing to copy; unlike cut and paste, copy also works on
		// read-only components.
		return !StringUtils.isEmpty(CopyTextAction.this.textComponent.getSelectedText());
	}

	/**
	 * Public entry point; the marker argument is ignored, and attachTextPopup passes null for it.
	 */
	public CopyTextAction(final JTextComponent textComponent, final UnusedMarker marker) {
		this(textComponent);
	}
}
