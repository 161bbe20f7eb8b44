/*
 * Holds a fixed set of thread states, each with a title, a theme default color and a color
 * preference stored under a key. The current color is loaded from the preference at construction,
 * can be changed through the public color field, and is written back by saveColors. fromStateFlags
 * maps a raw flag word to a state by testing bits in a set order: zero is New, then come blocked,
 * running (split by CallNode.isInNative into Waiting in native or Runnable), terminated and
 * waiting (Sleeping when 0x40 is also set), and anything else is Unknown.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.CallNode;
import com.alvero.settings.ColorPreference;
import com.alvero.ui.laf.LafTheme;

import java.awt.Color;

public class ThreadState {
  public static final ThreadState NEW = new ThreadState("New", "thread-state-color.new", LafTheme.THREAD_STATE_COLORS.NEW);
  public static final ThreadState TERMINATED = new ThreadState("Terminated", "thread-state-color.terminated", LafTheme.THREAD_STATE_COLORS.TERMINATED);

  public static final ThreadState RUNNABLE = new ThreadState("Runnable", "thread-state-color.runnable", LafTheme.THREAD_STATE_COLORS.RUNNABLE);
  public static final ThreadState WAITING = new ThreadState("Waiting", "thread-state-color.waiting", LafTheme.THREAD_STATE_COLORS.WAITING);
  public static final ThreadState WAITING_IN_NATIVE = new ThreadState("Waiting in native", "thread-state-color.waiting_in_native", LafTheme.THREAD_STATE_COLORS.WAITING_IN_NATIVE);
  public static final ThreadState BLOCKED = new ThreadState("Blocked", "thread-state-color.blocked", LafTheme.THREAD_STATE_COLORS.BLOCKED);
  public static final ThreadState SLEEPING = new ThreadState("Sleeping", "thread-state-color.sleeping", LafTheme.THREAD_STATE_COLORS.SLEEPING);
  public static final ThreadState UNKNOWN = new ThreadState("Unknown", "thread-state-color.unknown", LafTheme.THREAD_STATE_COLORS.UNKNOWN);

  public final String title;
  /**
   * The mutable current color starts as the stored preference value, while baseColor keeps the
   * theme default passed to the constructor.
   */
  public Color color;
  public final Color baseColor;

  private final ColorPreference colorOption;

  private ThreadState(String title, String pref, Color color) {
    if (title == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (pref == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (color == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    this.title = title;
    // The theme color is the preference's default, so getValue on the next line returns it when
    // nothing has been stored.
    colorOption = new ColorPreference(pref, color);
    this.color = colorOption.getValue();
    this.baseColor = color;
  }

  private void saveColor() {
    colorOption.setValue(color);
  }

  /**
   * Writes the current color of each state listed below back to its preference.
   */
  public static void saveColors() {
    NEW.saveColor();
    TERMINATED.saveColor();
    RUNNABLE.saveColor();
    WAITING.saveColor();
    BLOCKED.saveColor();
    SLEEPING.saveColor();
    UNKNOWN.saveColor();
  }

  // state bits: 0x400 blocked, 4 running, 2 terminated, 0x80 waiting (with 0x40 sleeping)
  public static ThreadState fromStateFlags(int flags) {
    if (flags == 0) {
      ThreadState result = NEW;
      if (result != null) {
        return result;
      }
    } else if ((flags & 0x400) != 0) {
      ThreadState result = BLOCKED;
      if (result != null) {
        return result;
      }
    } else if ((flags & 4) != 0) {
      ThreadState result = CallNode.isInNative(flags) ? WAITING_IN_NATIVE : RUNNABLE;
      if (result != null) {
        return result;
      }
    } else if ((flags & 2) != 0) {
      ThreadState result = TERMINATED;
      if (result != null) {
        return result;
      }
    } else if ((flags & 0x80) != 0) {
      if ((flags & 0x40) != 0) {
        ThreadState result = SLEEPING;
        if (result != null) {
          return result;
        }
      } else {
        ThreadState result = WAITING;
        if (result != null) {
          return result;
        }
      }
    } else {
      ThreadState result = UNKNOWN;
      if (result != null) {
        return result;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }
}
