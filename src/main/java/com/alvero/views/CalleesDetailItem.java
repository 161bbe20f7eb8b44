/*
 * An OwnValueMetric that CalleesListView builds from a detail measure's base metric, label and
 * tooltip. It returns the given CallTreeFilter, which may be null, as its renderer.
 */
package com.alvero.views;

import com.alvero.calltree.CallTreeFilter;
import com.alvero.snapshot.OwnValueMetric;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.SnapshotDatabase;

class CalleesDetailItem extends OwnValueMetric {
  final CallTreeFilter renderer;
  final CalleesListView view;

  CalleesDetailItem(final CalleesListView view, final SnapshotDatabase session, final ProfileMetric probe, final String label, final String tooltip, final CallTreeFilter renderer) {
    super(session, probe, label, tooltip);
    this.view = view;
    this.renderer = renderer;
  }

  protected CallTreeFilter getRenderer() {
    return renderer;
  }
}
