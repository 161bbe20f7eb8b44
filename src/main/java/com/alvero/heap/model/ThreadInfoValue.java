/*
 * Describes a thread object. write appends its quoted name, a daemon marker, its id, a state
 * derived from flag bits, and the native id from any profile thread. Each part is skipped when its
 * data is absent. toText and getComparable both use the normalized thread name.
 */
package com.alvero.heap.model;

import com.alvero.snapshot.ProfileThread;
import com.alvero.ui.RichLabel;
import com.alvero.util.StringUtils;

public class ThreadInfoValue extends ValueAdapter {

  protected ThreadInfoValue(ClassDescriptor scope) {
    super(scope);
  }

  @Override
  public void write(final RichLabel text, HeapSnapshot snapshot, int id) {
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    String name = snapshot.getThreadName(id);
    if (name != null) {
      text.append(" \"");
      text.append(name);
      text.append("\"");
    }
    Span threadInfo = snapshot.getThreadInfo(id);
    if (threadInfo != null) {
      // Span fields are used as they stand: inclusive marks a daemon, start holds the id, and end
      // holds the state flags.
      if (threadInfo.inclusive) {
        text.append(" daemon");
      }
      if (threadInfo.start != null) {
        text.append(" tid=");
        long threadId = (long) threadInfo.start;
        text.append(Long.toString(threadId));
      }
      if (threadInfo.end != null) {
        // map the thread state bits to a Thread.State
        Thread.State state;
        long flags = (long) threadInfo.end;
        // Tests run in this order and the first set bit wins, so flags 0x404 give RUNNABLE, not
        // BLOCKED. Flags with none of the tested bits give NEW, while only 0x1 set falls through
        // to RUNNABLE.
        if ((flags & 0x4) != 0) {
          state = Thread.State.RUNNABLE;
        }
        else if ((flags & 0x400) != 0) {
          state = Thread.State.BLOCKED;
        }
        else if ((flags & 0x10) != 0) {
          state = Thread.State.WAITING;
        }
        else if ((flags & 0x20) != 0) {
          state = Thread.State.TIMED_WAITING;
        }
        else if ((flags & 0x2) != 0) {
          state = Thread.State.TERMINATED;
        }
        else if ((flags & 0x1) == 0) {
          state = Thread.State.NEW;
        }
        else {
          state = Thread.State.RUNNABLE;
        }
        text.append(" [");
        text.append(state.name());
        text.append("]");
      }
    }
    // Runs even when no name or span was found, so native id text can appear alone.
    ProfileThread profileThread = snapshot.getProfileThread(id);
    if (profileThread != null) {
      profileThread.describeNativeId(text);
    }
  }

  public String getThreadName(HeapSnapshot snapshot, int id) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Fails with IllegalStateException whenever normalize returns null.
    String result = StringUtils.normalize(snapshot.getThreadName(id));
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @Override
  public String toText(HeapSnapshot snapshot, int id) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String result = StringUtils.normalize(snapshot.getThreadName(id));
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @Override
  public Comparable getComparable(HeapSnapshot snapshot, int id) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String result = getThreadName(snapshot, id);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

}
