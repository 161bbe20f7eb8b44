/*
 * Base for popup-menu actions that delegate to a standard Swing Action on one text component.
 * perform fires that Action with the component as event source. beforeAction enables the item only
 * when the subclass's canExecute agrees and the component has a TransferHandler for the transfer.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.text.JTextComponent;

abstract class TextActionBase extends ActionItem<UiContext> {
	protected final JTextComponent textComponent;
	private final Action action;

	protected TextActionBase(final JTextComponent textComponent, final Action action) {
		if (textComponent == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (action == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}
		this.textComponent = textComponent;
		this.action = action;
	}

	@Override
	public void perform(final UiContext context) {
		if (context == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		// TransferHandler's actions find their target through the event source, so the source must
		// be the text component; the command string is the Action's NAME.
		this.action.actionPerformed(new ActionEvent(this.textComponent, ActionEvent.ACTION_PERFORMED, (String) this.action.getValue(Action.NAME)));
	}

	/**
	 * Subclasses state when the action applies; it is checked again on each beforeAction call.
	 */
	protected abstract boolean canExecute();

	@Override
	public void beforeAction(final UiContext context) {
		if (context == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		// Without a TransferHandler no cut, copy or paste can happen, so the item stays disabled
		// even when canExecute is true.
		TextActionBase.this.setEnabled(canExecute() && (this.textComponent.getTransferHandler() != null));
	}
}
