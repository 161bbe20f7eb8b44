/*
 * Walks a filtered tree model for the first node whose id equals the given event's id and stores
 * it in the shared ObjectRef, which stays empty when no node matches. DashboardPanel2.showEvent
 * runs it when the event itself is unknown to the model.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.TreeWalker;
import com.alvero.util.ObjectRef;

class EventSearch extends TreeWalker {
  final ProfileNode event;
  final ObjectRef result;
  final DashboardPanel2 dashboard;

  public EventSearch(DashboardPanel2 outer, FilteredTreeModel model, ProfileNode event, ObjectRef result) {
    super(model);
    this.dashboard = outer;
    this.event = event;
    this.result = result;
  }

  // Stores the node with the same id and stops the walk
  protected boolean accept(ProfileNode object) {
    if (object == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (object.getId() == this.event.getId()) {
      this.result.setValue(object);
      return (false);
    }
    return (true);
  }

  @Override
  protected boolean accept(Object object) {
    if (object == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    boolean accepted = accept((ProfileNode) object);
    return (accepted);
  }
}
