/*
 * attach adds a hierarchy listener to the component and, when the component is already showing,
 * registers one shared AWT listener with the toolkit. After that, the hierarchy listener adds or
 * removes that AWT listener as visibility changes. Matching events reach dispatchClick through
 * MouseFilter, and dispatchClick passes them to the handler if one is set. Only one component is
 * tracked at a time, and detach undoes both registrations.
 */
package com.alvero.ui;

import com.alvero.util.Asserts;

import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

import javax.swing.JComponent;

/**
 * Listens to the whole application's mouse events while the attached component is showing, and
 * passes those of the component and the components inside it to a handler.
 */
public final class GlobalClickTracker {
  // Mouse and mouse-motion events
  public static final long EVENT_MASK = 48L;
  /**
   * Null while detached; it is set only between attach and detach.
   */
  JComponent component;
  /**
   * One listener instance is kept so that removeAWTEventListener removes exactly the object that
   * was added.
   */
  private final AWTEventListener awtListener = new MouseFilter(this, null);
  private final HierarchyListener hierarchyListener = (event) -> {
    if (this.component == null) {
      Asserts.fail();
    }

    // Listen globally only while the component is showing
    if ((event.getChangeFlags() & 4L) != 0L) {
      Toolkit toolkit = Toolkit.getDefaultToolkit();
      if (this.component.isShowing()) {
        // The mask 48 is MOUSE_EVENT_MASK (16) plus MOUSE_MOTION_EVENT_MASK (32).
        toolkit.addAWTEventListener(this.awtListener, EVENT_MASK);
      } else {
        toolkit.removeAWTEventListener(this.awtListener);
      }

    }
  };
  private Consumer<MouseEvent> clickHandler;

  public final void setClickHandler(Consumer<MouseEvent> handler) {
    this.clickHandler = handler;
  }

  void dispatchClick(MouseEvent event) {
    if (event == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      Consumer<MouseEvent> handler = this.clickHandler;
      // With no handler set, events are dropped silently.
      if (handler != null) {
        handler.accept(event);
      }

    }
  }

  public final void attach(JComponent component) {
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      // Detaching first removes the previous component's hierarchy listener and the global
      // listener before new ones are added.
      this.detach();
      this.component = component;
      component.addHierarchyListener(this.hierarchyListener);
      // The hierarchy listener fires only on a change, so a component that is already showing
      // needs the global listener added here.
      if (this.component.isShowing()) {
        Toolkit.getDefaultToolkit().addAWTEventListener(this.awtListener, EVENT_MASK);
      }

      SwingUtils.enableEventsReflectively(component, EVENT_MASK);
    }
  }

  public final void detach() {
    if (this.component != null) {
      // Removal runs even if the component never showed; AWT ignores a listener that is not
      // registered.
      Toolkit.getDefaultToolkit().removeAWTEventListener(this.awtListener);
      this.component.removeHierarchyListener(this.hierarchyListener);
      this.component = null;
    }
  }

}
