/*
 * Tree source for the class-grouped view. Top-level rows hold one group per test class, built from
 * the build's JUnitTest events, and a group's children are copies of its tests. For any other
 * node, the children come from a provider that accepts all events and returns the node's parents.
 */
package com.alvero.youmonitor.events;

import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFilter;
import com.alvero.youmonitor.dashboard.FilteredEventProvider;
import com.alvero.youmonitor.dashboard.ItemSource;
import com.alvero.youmonitor.dashboard.ProfileNode;

import java.util.ArrayList;
import java.util.HashMap;

class TestsByClassModel extends ItemSource<ProfileNode> {
  private final FilteredEventProvider helper;

  TestsByClassModel(final JUnitPanel owner) {
    this.owner = owner;
    this.helper = new FilteredEventProvider(owner.data, EventFilter.ACCEPT_ALL);
  }

  final JUnitPanel owner;

  // Groups the tests by class name, keeping the order in which classes first appear
  @Override
  public ProfileNode[] getItems() {
    final ArrayList<ProfileNode> list = new ArrayList<>();
    final HashMap<String, TestClassGroup> classes = new HashMap<>();
    // Each call rebuilds the groups from scratch, and a class seen again reuses its group. So the
    // sequence A.t1, B.t1, A.t2 gives group A with t1 and t2, then group B.
    for (Event e : owner.data.getItems()) {
      if (e instanceof JUnitTest) {
        final String className = ((JUnitTest) e).className;
        TestClassGroup node = classes.get(className);
        if (node == null) {
          node = new TestClassGroup(className);
          classes.put(className, node);
          list.add(node);
        }
        node.addTest((JUnitTest) e);
      }
    }
    return (ProfileNode[]) list.toArray(ProfileNode.EMPTY);
  }

  @Override
  public ProfileNode[] getItemsFor(final ProfileNode item) {
    if (item == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (item instanceof TestClassGroup) {
      final Event[] events = ((TestClassGroup) item).getMembers().toArray(Event.EMPTY_ARRAY);
      for (int i = 0; i < events.length; i ++) {
        // Each slot in the returned array is replaced by a copy, leaving the group's own member
        // list untouched.
        events[i] = events[i].copy();
      }
      return events;
    }
    return helper.getParents((Event) item);
  }
}
