/*
 * Filter for a call tree panel whose state test is delegated to the IntSet passed in. The set is
 * stored, not copied, and the owner is only kept in a field.
 */
package com.alvero.ui.timeline;

import com.alvero.ui.SystemThreadFilter;

import com.alvero.util.collections.IntSet;

class ThreadVisibilityFilter
    extends SystemThreadFilter
{
    ThreadVisibilityFilter(CallTreePanel owner, IntSet states)
    {
      super();

      this.owner = owner;
      this.states = states;
    }

    final IntSet states;
    final CallTreePanel owner;

    /**
     * A state matches only when the set contains it.
     */
    @Override
    public boolean matchesState(int state)
    {
      return this.states.contains(state);
    }
}
