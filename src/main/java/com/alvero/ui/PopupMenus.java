/*
 * Keeps at most one context menu per Swing component. Each menu is owned by a PopupMouseListener
 * stored in the handlers client property. setPopupMenu detaches any existing listener before
 * attaching a new one, and getPopupMenu reads the menu back from that property. attachTextPopup
 * builds the standard Cut, Copy, Paste group for text components on top of this.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.treetable.TreeTable;

import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

public final class PopupMenus {
	/**
	 * Maps a component to the listener that shows its menu; PopupMouseListener.attach and detach
	 * write it, and this class only reads it.
	 */
	static final ClientProperty<PopupMouseListener> handlers = new ClientProperty<PopupMouseListener>();

	public static ActionGroup<?> getPopupMenu(final JComponent c) {
		if (c == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		final PopupMouseListener handler = PopupMenus.handlers.getOrDefault(c);
		// Null when no menu was attached or when it was removed by passing a null menu.
		return handler != null ? handler.menu : null;
	}

	public static <ContextType extends UiContext> void attachPopupMenu(final JComponent c, final List<? extends ActionItem<? super ContextType>> actions) {
		if (c == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (actions == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}
		// The list is wrapped in a new group typed by the caller's context type.
		setPopupMenu(c, new ActionGroup<ContextType>(actions));
	}

	public static void setPopupMenu(final JComponent c, final ActionGroup<?> menu) {
		if (c == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		// TreeTable components also lose their entry in TreeTable.creationTraces whenever their
		// menu is set or cleared.
		if (c instanceof TreeTable) {
			TreeTable.creationTraces.remove(c);
		}

		// Detaching first keeps one listener per component, so a replaced menu never opens twice
		// for one click; a null menu only removes the old one.
		final PopupMouseListener oldHandler = PopupMenus.handlers.getOrDefault(c);
		if (oldHandler != null) {
			oldHandler.detach(c);
		}
		if (menu != null) {
			new PopupMouseListener(c, menu).attach(c);
		}
	}

	/**
	 * Attaches a popup menu (Cut/Copy/Paste) to the specified text component.
	 */
	public static void attachTextPopup(final JTextComponent textComponent) {
		if (textComponent == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		// Fixed order Cut, Copy, Paste; the null second argument selects each action's public
		// constructor.
		final List<? extends TextActionBase> actions = Arrays.asList(
				new CutTextAction(textComponent, null), new CopyTextAction(textComponent, null),
				new PasteTextAction(textComponent, null));
		PopupMenus.attachPopupMenu(textComponent, actions);
	}
}
