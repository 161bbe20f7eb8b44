/*
 * Keeps weak references to every constructed theme, so liveInstances can return the ones still
 * reachable. Cleared references are pruned whenever the list is walked.
 */
package com.alvero.ui.theme;

import org.jetbrains.annotations.NotNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.function.Consumer;

public abstract class WeakInstanceRegistry extends ThemeBinding {

  private static void forEachLive(Consumer<WeakInstanceRegistry> consumer) {
    Iterator<WeakReference<WeakInstanceRegistry>> iterator = instances.iterator();
    while (iterator.hasNext()) {
      WeakInstanceRegistry live = iterator.next().get();
      if (live != null) {
        // A null consumer only prunes.
        if (consumer != null) {
          consumer.accept(live);
        }
      } else {
        iterator.remove();
      }
    }
  }

  @NotNull
  public static ArrayList<WeakInstanceRegistry> liveInstances() {
    // The capacity also counts cleared entries, so it may exceed the size of the result.
    ArrayList<WeakInstanceRegistry> result = new ArrayList<>(instances.size());
    forEachLive(result::add);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /**
   * Rebuilds the theme's values for the current look and feel: initialize, then refresh for what
   * reads UIManager.
   */
  public void reset() {
    initialize();
    refresh();
  }

  public void refresh() {
  }

  protected WeakInstanceRegistry() {
    // Registration happens after ThemeBinding's constructor has already run initialize. On every
    // 100th entry the list is pruned, so dead references do not pile up between liveInstances
    // calls.
    instances.add(new WeakReference(this));
    if (instances.size() % 100 == 0) {
      // clean
      forEachLive(null);
    }
  }

  private static final LinkedList<WeakReference<WeakInstanceRegistry>> instances = new LinkedList<>();

}
