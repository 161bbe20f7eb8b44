/*
 * Sets two flags that say whether a size was reduced in height or in width while being fitted
 * against available bounds.
 */
package com.alvero.ui.timeline;

import java.awt.Dimension;

final class SizeFitter {
  boolean widthReduced;
  boolean heightReduced;
  final TimelinePanel timeline;

  public SizeFitter(TimelinePanel timeline, Dimension preferredSize, Dimension availableBounds, int heightStep, int widthStep) {
    this.timeline = timeline;

    fitSize(preferredSize, availableBounds, heightStep, widthStep);
  }

  /**
   * Each flag is set at most once, so the recursion stops after at most two nested calls. Example:
   * preferred 300x200, available 400x250, steps 10 and 20: width 300 < 400 sets heightReduced and
   * recurses with 300x190, whose height 190 < 250 sets widthReduced and recurses with 280x190,
   * which changes nothing; both flags end true.
   */
  private void fitSize(Dimension preferredSize, Dimension availableBounds, int heightStep, int widthStep) {
    if (preferredSize.width < availableBounds.width) {
      if (!heightReduced) {
        heightReduced = true;
        fitSize(new Dimension(preferredSize.width, preferredSize.height - heightStep), availableBounds, heightStep, widthStep);
      }
    }
    if (preferredSize.height < availableBounds.height) {
      if (!widthReduced) {
        widthReduced = true;
        fitSize(new Dimension(preferredSize.width - widthStep, preferredSize.height), availableBounds, heightStep, widthStep);
      }
    }
  }
}
