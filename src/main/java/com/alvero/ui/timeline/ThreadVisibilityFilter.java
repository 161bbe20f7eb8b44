package com.alvero.ui.timeline;

import com.alvero.ui.SystemThreadFilter;

import common.state.StateSet;

class ThreadVisibilityFilter
    extends SystemThreadFilter
{
    ThreadVisibilityFilter(CallTreePanel owner, StateSet states)
    {
      super();

      this.owner = owner;
      this.states = states;
    }

    final StateSet states;
    final CallTreePanel owner;

    /**
     * A state matches only when the StateSet contains it.
     */
    @Override
    public boolean matchesState(int state)
    {
      return this.states.contains(state);
    }
}
