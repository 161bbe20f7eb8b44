/*
 * On a new combo selection, stores the count in the shared preference and then runs the refresher.
 * The order matters because computePaths reads the preference when recomputing.
 */
package com.alvero.explorer.outgoing;

import com.alvero.ui.SelectionListener;

import java.awt.event.ItemEvent;

class ShowCountListener extends SelectionListener {
  final Runnable refresher;
  final PathsExplorer owner;

  public ShowCountListener(PathsExplorer owner, Runnable refresher) {
    this.owner = owner;
    this.refresher = refresher;
  }

  @Override
  protected void onSelect(ItemEvent arg) {
    if (arg == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    PathsExplorer.SHOW_COUNT_SETTING.setValue((Integer) arg.getItem());
    refresher.run();
  }
}
