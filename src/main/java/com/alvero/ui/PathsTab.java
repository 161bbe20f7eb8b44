/*
 * A sidebar item with a caller-given title; each createContent call builds its content from the
 * owning PathsView's explorer, and a null component from the explorer becomes an
 * IllegalStateException.
 */
package com.alvero.ui;

import com.alvero.n.sidebar.NamedItem;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

class PathsTab extends NamedItem {
  final PathsView owner;

  public PathsTab(PathsView owner, String title) {

    super(title);
    this.owner = owner;
  }

  @Override
  public JComponent createContent() {
    @Nullable final JComponent component;

    component = owner.explorer.createComponent();
    if (component == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return component;
  }
}
