/*
 * Selection listener that re-evaluates which detail card to show each time the hovered point or
 * the interval changes.
 */
package com.alvero.ui.timeline;

import com.alvero.obfuscator.timeline.SelectionListener;
import com.alvero.obfuscator.timeline.SelectionModel;
import com.alvero.obfuscator.timeline.TimeInterval;
import com.alvero.obfuscator.timeline.TimePoint;

class DetailCardsUpdater implements SelectionListener {
  final SelectionModel model;
  final DetailCardsPanel details;

  public DetailCardsUpdater(DetailCardsPanel details, SelectionModel model) {
    this.details = details;
    this.model = model;
  }

  private void updateDetails() {
    // While the interval is fixed, the card shown stays as it is.
    if (model.isIntervalFixed()) return;

    // Priority is primary point first, then interval, then the hint card.
    if (model.hasPrimary()) {
      details.showStackTrace();
    } else if (model.hasInterval()) {
      details.showCpuEstimation();
    } else {
      details.showDescription();
    }
  }

  @Override public void onHoveredChanged(SelectionModel model, TimePoint previous, TimePoint hovered) {
    updateDetails();
  }

  @Override public void onIntervalChanged(SelectionModel model, TimeInterval previous, TimeInterval current, boolean available) {
    updateDetails();
  }
}
