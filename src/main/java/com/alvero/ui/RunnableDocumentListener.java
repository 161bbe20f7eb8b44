/*
 * Adapter that runs one action on every document change, treating insertions, removals and
 * attribute changes alike and ignoring the event itself.
 */
package com.alvero.ui;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class RunnableDocumentListener implements DocumentListener {
  final Runnable action;

  RunnableDocumentListener(Runnable action) {
    this.action = action;
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    action.run();
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    action.run();
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    action.run();
  }
}
