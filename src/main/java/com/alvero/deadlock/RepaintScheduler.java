/*
 * Defers a subclass's refresh() until its component is showing or a revalidate has been requested.
 * Each scheduler adds itself to a list kept as a client property on the component, and it creates
 * a RepaintWatcher that calls flush() just before the component is shown. request() merges its
 * flags into the pending state and then tries a flush, and a successful flush runs refresh() once
 * and clears all flags.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.RecordSource;

import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * Schedules component updates, then flushes them on the first visibility of the component.
 */

public abstract class RepaintScheduler<RecordType> {
  protected final RecordSource<RecordType> model;
  private final JComponent component;
  /**
   * The key is a private object, so the client property can be reached only through listFor.
   */
  private static final Object LIST_KEY = new Object();
  private boolean pending;
  /**
   * Stays set while refresh() runs, so subclasses can read it there; flush clears it afterwards.
   */
  protected boolean fullRepaint;
  private boolean revalidateRequested;

  public RepaintScheduler(RecordSource<RecordType> source, JComponent viewToFlush) {
    if (source == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (viewToFlush == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // Starts pending, so the first showing triggers a refresh even without any request.
    pending = true;
    model = source;
    component = viewToFlush;
    ArrayList<RepaintScheduler> list = listFor(viewToFlush);
    if (list == null) {
      list = new ArrayList<RepaintScheduler>();
      viewToFlush.putClientProperty(LIST_KEY, list);
    }
    list.add(this);
    new RepaintWatcher(this, viewToFlush);
  }


  protected abstract void refresh();

  public int getPriority() {
    return 0;
  }

  public static ArrayList<RepaintScheduler> listFor(JComponent view) {
    if (view == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    //noinspection unchecked
    return (ArrayList<RepaintScheduler>) view.getClientProperty(LIST_KEY);
  }

  final void flush() {
    if (pending && (revalidateRequested || isComponentShowing())) {
      refresh();
      pending = false;
      fullRepaint = false;
      revalidateRequested = false;
    }
    // Otherwise the request stays pending until the component is shown (RepaintWatcher).
  }

  protected boolean canSchedule() {
    return true;
  }

  public final void request(boolean fullRepaint1, boolean revalidateRequested1) {
    // The flag is OR-ed, so canSchedule returning false never cancels a refresh that is already
    // pending.
    pending |= canSchedule();
    fullRepaint |= fullRepaint1;
    revalidateRequested |= revalidateRequested1;
    flush();
  }

  protected boolean isComponentShowing() {
    return component.isShowing();
  }
}
