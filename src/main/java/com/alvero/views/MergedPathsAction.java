/*
 * Supplies the "Calculate paths" label and the MergedPathsPanel hint as the content provider for
 * MergedPathsView, which creates a new one on each getProvider call.
 */
package com.alvero.views;

import com.alvero.ui.HelpHint;
import com.alvero.heap.dominators.MergedPathsPanel;

class MergedPathsAction implements ViewContentProvider {
  final MergedPathsView owner;

  public MergedPathsAction(MergedPathsView owner) {
    this.owner = owner;
  }

  @Override
  public HelpHint getSource() {
    return MergedPathsPanel.HINT;
  }

  @Override
  public String getLabel() {
    return "Calculate paths";
  }
}
