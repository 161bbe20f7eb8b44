/*
 * Orders a list of events by a dependency walk: EventIndexer numbers them in visit order, then the
 * list is sorted in place so events visited later come first.
 */
package com.alvero.youmonitor;


import com.alvero.util.collections.CountingMap;
import com.alvero.util.Assertions;
import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.List;

public class EventSorter
{
  public static void sortEvents(@NotNull List<? extends Event> children) {
    CountingMap<Event> indices = new CountingMap<Event>();
    new EventIndexer(indices).walk(children);
    // descending by visit index
    Collections.sort(children, (a, b) -> Assertions.compare(indices.get(b), indices.get(a)));
  }
}
