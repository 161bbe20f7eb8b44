/*
 * Records which frame ids this instance newly set in a bit set for one thread, so the same reveal
 * can later be replayed into another set through applyMarks.
 */
package com.alvero.calltree;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.ProfileThread;

public class MarkedNodes {
  
  private final IntArrayValue visited = new IntArrayValue();
  
  public final ProfileThread thread;
  
  public MarkedNodes(ProfileThread thread0) {
    this.thread = thread0;
  }
  
  /**
   * Frames already set are skipped, so visited holds each id once and only those this instance
   * set.
   */
  public void markNode(EventRef filterSet, int cci) {
    if (filterSet == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    if (!filterSet.isSet(cci)) {
      filterSet.set(cci);
      visited.add(cci);
    }
  }
  
  public void applyMarks(EventRef filterSet) {
    if (filterSet == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    
    for (int i = 0; i < visited.size(); i++) {
      filterSet.mark(visited.get(i));
    }
  }
  
}
