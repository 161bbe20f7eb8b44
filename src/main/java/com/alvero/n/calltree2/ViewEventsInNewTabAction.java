/*
 * Opens a new tab listing only the events under the frame focused in the call tree. Their row
 * indices become a bit set filter. A fresh events panel over all tables, reusing the current tab's
 * event map, shows them under the title Events in Range.
 */
package com.alvero.n.calltree2;

import com.alvero.util.collections.IntSet;
import com.alvero.actions.RecentSessionAction;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.ui.TabbedPane;
import com.alvero.snapshot.BitSetFilter;
import com.alvero.util.CleanupException;

final class ViewEventsInNewTabAction
  extends RecentSessionAction
{
  final CallTreeView panel;
  
  public ViewEventsInNewTabAction(CallTreeView view)
  {
    this.panel = view;
    setName("View Events in New Tab");
  }
  
  public final void performAction(ViewContext context)
  {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    TabbedPane tabbed = context.getTabbedPane();
    if (tabbed == null) {
      throw new CleanupException("This action is available in captured snapshots only");
    }
    // The timeline selection is cleared before the check below, so it is cleared even when the
    // action then fails for lack of selected events.
    this.panel.tab.timelinePanel.clearSelection();
    IntSet ranges = this.panel.selectedEvents();
    if (ranges.isEmpty()) {
      throw new CleanupException("No events are selected");
    }
    BitSetFilter filter = new BitSetFilter(this.panel.session, ranges);
    
    EventsPanel panel = new EventsPanel(this.panel.session, filter, this.panel.tab.collectEventMap(), TableScope.ALL, 
      null);
    tabbed.addTab("Events in Range", EventsPanel.EVENTS_ICON, panel);
  }
  
  @Override
  public void performAction(UiContext context)
  {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    performAction((ViewContext)context);
  }
}
