/*
 * Supplies a tree in which Maven mojo events are grouped by phase. The roots are GroupEvent nodes,
 * rebuilt from the build's items on each getItems call. A group's children are copies of its
 * member events, and the children of an event come from the provider's parents lookup over all
 * events.
 */
package com.alvero.youmonitor.events2;

import com.alvero.util.StringUtils;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFilter;
import com.alvero.youmonitor.dashboard.FilteredEventProvider;
import com.alvero.youmonitor.dashboard.ItemSource;
import com.alvero.youmonitor.dashboard.ProfileNode;
import com.alvero.youmonitor.log.Build;

import java.util.ArrayList;
import java.util.HashMap;

class PhaseGroupSource extends ItemSource<ProfileNode>
{
  public PhaseGroupSource(Build build)
  {
    this.build = build;
    this.provider = new FilteredEventProvider(build, EventFilter.ACCEPT_ALL);
  }

  @Override
  public ProfileNode[] getItems()
  {
    return collectGroups().toArray(ProfileNode.EMPTY);
  }

  @Override
  public ProfileNode[] getItemsFor(ProfileNode profileNode /*@NotNull*/)
  {
    if (profileNode instanceof GroupEvent)
    {
      GroupEvent groupEvent = (GroupEvent) profileNode;
      Event[] copies = groupEvent.getMembers().toArray(Event.EMPTY_ARRAY);

      for (int i = 0; i < copies.length; i++)
      {
        // Each entry of the new array is replaced with its copy, so the group's own member list
        // stays unchanged.
        copies[i] = copies[i].copy();
      }

      return copies;
    }

    // Any node that is not a group is cast to Event, so other node types fail with
    // ClassCastException.
    Event event = (Event) profileNode;

    return provider.getParents(event);
  }

  public ArrayList<GroupEvent> collectGroups()
  {
    ArrayList<GroupEvent> groups = new ArrayList<>();
    // The map finds an existing group by its key, while the list keeps the groups in first-seen
    // order.
    HashMap<String, GroupEvent> map = new HashMap<>();

    for (Event event: build.getItems())
    {
      if (event instanceof MavenMojoEvent)
      {
        MavenMojoEvent mojoEvent = (MavenMojoEvent) event;
        // The key is the phase, or the NO_PHASE placeholder through StringUtils.orDefault; mojos
        // with equal keys share one group.
        String key = StringUtils.orDefault(mojoEvent.phase, MavenMojoEvent.NO_PHASE);
        GroupEvent group = map.get(key);

        if (group == null)
        {
          group = new GroupEvent(key);

          map.put(key, group);
          // For example, mojos in phases compile, test, compile give two groups: compile first,
          // holding two mojos, then test.
          groups.add(group);
        }

        group.addMojo(mojoEvent);
      }
    }

    return groups;
  }

  private final Build build;
  private final FilteredEventProvider provider;
}
