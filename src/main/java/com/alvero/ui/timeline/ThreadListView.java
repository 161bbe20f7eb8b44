/*
 * Wires one thread row together: a ThreadInfoPanel header, a viewport over a method timeline
 * stacked above a thread state timeline, a ThreadViewPanel holding both, and a JLayer that draws
 * the current-thread markers. The panel and layer UI read this object's fields directly
 * (threadHeader, viewport, scrollOffset, groups, viewModel), so those must be set before they are
 * built. Selecting a cell in either timeline shows a shared callout, and clearing it removes the
 * callout.
 */
package com.alvero.ui.timeline;

import com.alvero.ui.FormPanel2;
import com.alvero.ui.Spacing;
import com.alvero.n.callout.CalloutPanel;
import com.alvero.n.calltree2.ColorPair;
import com.alvero.n.calltree2.EventColors;
import com.alvero.n.calltree2.StatusIcon;
import com.alvero.n.menu.OverlayPane;
import com.alvero.deadlock.Formats;
import com.alvero.util.Asserts;
import com.alvero.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.JViewport;

final class ThreadListView
{
  final ThreadStatesModel viewModel;
  final TrackLayout threadsData;
  final ThreadStateTrack groups;
  final ThreadInfoPanel threadHeader;
  final JViewport viewport;
  /**
   * Holds the row index stored by setSelectedIndex. ThreadViewPanel passes it to the table theme
   * to pick the row background.
   */
  int scrollOffset;
  private final StateRow dataModel;

  private final EventColors colorScheme;
  /**
   * One callout shared by both timelines, built lazily through createTooltipPanel.
   */
  private final ThreadTooltipFactory tooltipFactory = new ThreadTooltipFactory(this, null);

  private final TimelineView methodTimeline;

  private final ThreadStateView cpuTimeline;

  private final ThreadViewPanel contentPanel;

  private final JLayer<ThreadViewPanel> layer;

  public ThreadListView(ThreadStatesModel viewModel, StateRow dataModel)
  {
    if (viewModel == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (dataModel == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    this.viewModel = viewModel;
    this.dataModel = dataModel;

    this.threadsData = dataModel.threadState;
    this.groups = dataModel.timing;

    this.colorScheme = viewModel.colors;

    this.threadHeader = new ThreadInfoPanel(threadsData, groups, viewModel.columns);

    this.methodTimeline = new TimelineView(viewModel, threadsData);
    // Each timeline routes its selection, or a null selection, to its own overlay painter.
    this.methodTimeline.addSelectionListener(s -> paintMethodOverlay(s));

    this.cpuTimeline = new ThreadStateView(viewModel, groups);
    this.cpuTimeline.addSelectionListener(s -> paintCpuOverlay(s));

    final JPanel timelines = new JPanel(new BorderLayout());
    timelines.setOpaque(false);
    timelines.add(methodTimeline, BorderLayout.NORTH);
    timelines.add(cpuTimeline, BorderLayout.CENTER);

    viewport = new JViewport();
    viewport.setOpaque(false);
    viewport.setView(timelines);

    // ThreadViewPanel's constructor reads threadHeader and viewport, so both are created first.
    contentPanel = new ThreadViewPanel(this);
    layer = new JLayer<>(contentPanel, new ThreadLayerUI(this, null));

    // Starts at row 0. This must run after contentPanel exists because it recolors that panel.
    setSelectedIndex(0);
  }

  public final StateRow getDataModel()
  {
    final StateRow dataModel = this.dataModel;
    if (dataModel == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return dataModel;
  }

  public final JComponent getLayer()
  {
    final JLayer layer = this.layer;
    if (layer == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return layer;
  }

  public final void refreshTimelines()
  {
    methodTimeline.clearSelection();
    cpuTimeline.clearSelection();
  }

  public final void refreshThreadHeader()
  {
    threadHeader.refresh();
  }

  public void setSelectedIndex(int k)
  {
    // A negative index is reported through Asserts.fail.
    if (k < 0) {
      Asserts.fail();
    }

    this.scrollOffset = k;
    contentPanel.updateBackground();
  }

  public final void scrollTo(int i)
  {
    if (i < 0) {
      Asserts.fail();
    }

    // Sets the horizontal pixel position in the timelines; y stays 0.
    viewport.setViewPosition(new Point(i, 0));
  }

  /**
   * Refills the shared form with the cell's color icon, node name, duration and key/value texts. A
   * null selection, a hidden timeline or a zero-height visible area removes the callout instead.
   */
  private void paintMethodOverlay(TimelineSelection selection)
  {
    final CalloutPanel callout = (CalloutPanel) this.tooltipFactory.getNonNull();

    if (selection == null || !methodTimeline.isShowing() ||
        methodTimeline.getVisibleRect().height == 0) {
      callout.removeFromParent();
      return;
    }

    final Cell cell = methodTimeline.cells.getEntry(selection.index);

    final FormPanel2 form = (FormPanel2) callout.getContent();
    form.clearRows();

    final ColorPair nodeColor = this.colorScheme.getColors(cell.node);

    form.addIcon(new StatusIcon(nodeColor));
    form.addLabel(" ");

    form.addLabelRow(cell.node.getName());

    form.addLabel("Duration: ");
    form.addLabelRow(Formats.formatNanos(cell.getDuration()));

    final CellTexts cellTexts = new CellTexts();
    cell.fillTexts(cellTexts, false);
    // keys and values are parallel lists read by the same index. A missing value shows through
    // orUnknown, and each value is cut to 120 characters.
    for (int i = 0, count = cellTexts.keys.size(); i < count; i++) {
      form.addLabelRow(cellTexts.keys.get(i) + ": " + StringUtils.truncate(Formats.orUnknown(cellTexts.values.get(i)), 120));
    }

    // Anchors the callout one spacing unit right of and above the selection point.
    callout.showAt(OverlayPane.from(this.contentPanel), methodTimeline, selection.x +
        Spacing.toPixels(1.0), selection.y -
        Spacing.toPixels(1.0));
  }

  private void paintCpuOverlay(TimelineSelection selection)
  {
    final CalloutPanel callout = (CalloutPanel) this.tooltipFactory.getNonNull();

    if (selection == null || !cpuTimeline.isShowing() ||
        cpuTimeline.getVisibleRect().height == 0) {
      callout.removeFromParent();
      return;
    }

    // Same show-and-hide rules as the method overlay, but the state timeline fills the form
    // itself.
    cpuTimeline.fillTooltip(selection, (FormPanel2) callout.getContent());

    callout.showAt(OverlayPane.from(this.contentPanel), cpuTimeline, selection.x +
        Spacing.toPixels(1.0), selection.y -
        Spacing.toPixels(1.0));
  }
}
