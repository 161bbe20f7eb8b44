package com.alvero.ui;

import java.lang.ref.WeakReference;
import java.util.function.Consumer;

import javax.swing.JComponent;

class UndoAction<T extends JComponent> {

  final WeakReference<T> target;
  final Consumer<T> restorer;

  public UndoAction(T element, Consumer<T> restorer) {
    if (element == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (restorer == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // Weak, so pending undo entries never keep a removed component from being collected.
    target = new WeakReference<>(element);
    this.restorer = restorer;
  }

  /** @return true if it is possible to undo operation for target component */
  public boolean isAlive() {
    JComponent component = target.get();
    return component != null && component.isDisplayable();
  }

  /**
   * Restores the state of the target component.
   *
   * @return true if target component exists and is displayable, and its state has been restored
   */
  public boolean undo() {
    T component = target.get();
    // Checked again here because the component may be collected or removed between isAlive and
    // undo.
    if (component == null || !component.isDisplayable()) {
      return false;
    }
    restorer.accept(component);
    return true;
  }
}
