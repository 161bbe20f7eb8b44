/*
 * Menu action that puts the whole contents of the panel's text area, not just a selection, on the
 * clipboard through SwingUtils.copyText.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

class CopyToClipboardAction2 extends ActionItem<UiContext> {
	final SplitTextPanel panel;

	public CopyToClipboardAction2(final SplitTextPanel panel) {
		super();
		this.panel = panel;

		CopyToClipboardAction2.this.setName("Copy to Clipboard");
		CopyToClipboardAction2.this.setOwnSized(true);
	}

	@Override
	public void perform(final UiContext context) {
		// The context must be non-null even though only the panel's text is used.
		if (context == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		SwingUtils.copyText(this.panel.textArea.getText());
	}
}
