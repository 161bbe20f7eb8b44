/*
 * Sidebar entry for the live call tree that builds nothing itself and returns the card panel held
 * in the shared CpuPanel's liveCards field.
 */
package com.alvero.actions;

import com.alvero.ui.CardPanel;
import com.alvero.deadlock.CpuPanel;
import com.alvero.n.sidebar.NamedItem;
import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

final class CallTreeNode extends NamedItem {
  final CpuPanel model;

  public CallTreeNode(final String title, final CpuPanel model) {
    super(title);
    this.model = model;
  }

  @Override
  @NotNull
  public JComponent createContent() {
    final CardPanel panel = model.liveCards;
    // A null liveCards is reported as an assertion failure.
    if (panel == null) {
      Asserts.fail();
    }
    return panel;
  }
}
