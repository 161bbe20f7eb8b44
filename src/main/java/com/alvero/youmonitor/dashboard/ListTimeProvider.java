/*
 * Time provider whose plain-list mode follows the owning EventLogPanel's display option. The
 * option is re-read on every call, so a change applies to the next lookup.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.youmonitor.Event;

class ListTimeProvider extends EventTimeProvider<Event>
{
  final EventLogPanel timelineOwner;

  ListTimeProvider(EventLogPanel timelineOwner)
  {
    this.timelineOwner = timelineOwner;
  }


  @Override
  public boolean isPlainList()
  {
    return timelineOwner.options == DisplayMode.PLAIN_LIST;
  }
}
