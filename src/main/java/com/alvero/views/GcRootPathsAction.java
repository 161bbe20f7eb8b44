/*
 * Supplies the "Calculate paths" label and the PathsExplorer header hint as the content provider
 * for GcRootPathsView, whose getProvider builds a new one on each call.
 */
package com.alvero.views;

import com.alvero.ui.HelpHint;
import com.alvero.explorer.outgoing.PathsExplorer;

class GcRootPathsAction implements ViewContentProvider {
  final GcRootPathsView owner;

  public GcRootPathsAction(GcRootPathsView owner) {
    this.owner = owner;
  }

  @Override
  public HelpHint getSource() {
    return PathsExplorer.HEADER;
  }

  @Override
  public String getLabel() {
    return "Calculate paths";
  }
}
