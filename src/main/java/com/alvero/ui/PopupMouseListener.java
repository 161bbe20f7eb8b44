/*
 * Mouse listener that opens a ContextPopupMenu for one component. attach records it as the
 * component's handler in PopupMenus.handlers and listens on the component and on a JViewport
 * parent if there is one; detach undoes both. Press and release both check isPopupTrigger, since
 * platforms raise the trigger on different events. Points from the viewport are converted into the
 * component's coordinates before the menu is shown.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ContextPopupMenu;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

final class PopupMouseListener extends MouseAdapter {
	/**
	 * Component the menu belongs to; the popup is always placed relative to it, even when the
	 * click came from its viewport.
	 */
	private final JComponent component;
	final ActionGroup<?> menu;

	public PopupMouseListener(final JComponent component, final ActionGroup<?> menu) {
		super();
		if (component == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (menu == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}

		this.component = component;
		this.menu = menu;
	}

	/**
	 * Every component this listener was added to, so detach can also remove it from the viewport.
	 */
	private final ArrayList<Component> attachedComponents = new ArrayList<Component>(2);

	public final void attach(final JComponent c) {
		if (c == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		PopupMenus.handlers.set(c, this);
		c.addMouseListener(this);
		this.attachedComponents.add(c);

		// Listening on a JViewport parent lets clicks in viewport space outside the component,
		// such as below short content, open the same menu.
		Container parent = c.getParent();
		if (parent instanceof JViewport) {
			parent.addMouseListener(this);
			this.attachedComponents.add(parent);
		}
	}

	public final void detach(final JComponent c) {
		if (c == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		// Clearing the property first makes getPopupMenu report no menu; the parameter serves only
		// as that key, and the loop removes the listener from each component recorded by attach.
		PopupMenus.handlers.set(c, null);
		for (Component component : this.attachedComponents) {
			component.removeMouseListener(this);
		}
	}

	private void showPopup(final MouseEvent e) {
		if (e == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		int x, y;
		// Viewport events carry viewport coordinates: a click at (10, 40) in a viewport scrolled
		// down 100 pixels becomes (10, 140) in the component.
		if (e.getComponent() != this.component) {
			final Point converted = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), this.component);
			x = converted.x;
			y = converted.y;
		} else {
			x = e.getX();
			y = e.getY();
		}
		new ContextPopupMenu(this.menu, this.component).show(this.component, x, y);
	}

	@Override
	public void mousePressed(final MouseEvent e) {
		if (e == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		// Consumed events are skipped, so a component that handles the trigger itself suppresses
		// this menu.
		if (e.isPopupTrigger() && !e.isConsumed()) {
			showPopup(e);
		}
	}

	@Override
	public void mouseReleased(final MouseEvent e) {
		if (e == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		// A release that arrives after the component stopped showing opens nothing; presses have
		// no such check.
		if (!this.component.isShowing()) {
			return;
		}
		if (e.isPopupTrigger() && !e.isConsumed()) {
			showPopup(e);
		}
	}
}
