/*
 * Adapts an Event item source to the ProfileNode item type by passing both calls to the delegate.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.youmonitor.Event;

public class TypedEventProvider extends ItemSource<ProfileNode> {
  @Override
  public ProfileNode[] getItems() {
    return delegate.getItems();
  }

  @Override
  public ProfileNode[] getItemsFor(ProfileNode o) {
    if (o == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Any node that is not an Event fails here with a ClassCastException before the delegate sees
    // it.
    Event e = (Event) o;
    return delegate.getItemsFor(e);
  }

  public TypedEventProvider(ItemSource<Event> delegate) {
    super();
    if (delegate == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.delegate = delegate;
  }

  private final ItemSource<Event> delegate;
}
