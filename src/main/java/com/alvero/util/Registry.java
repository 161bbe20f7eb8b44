/*
 * Keeps weak references in a list and prunes cleared ones lazily, during remove and during each
 * traversal. Iteration runs over a fresh list of the live objects, so adding or removing while
 * iterating does not change the traversal in progress.
 */
package com.alvero.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

/**
 * A set of objects held through weak references, so registering an object does not keep it
 * alive. Iteration and stream() see the objects still reachable at that moment, in registration
 * order; collected ones are dropped as they are met. Not synchronized.
 */
public final class Registry<T> implements Iterable<T> {
    private final ArrayList<WeakReference<T>> refs = new ArrayList<>();

    public void add(T value) {
        if (value == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        refs.add(new WeakReference<>(value));
    }

    /**
     * Matches by identity, not equals, and removes only the first matching reference; cleared
     * references met before it are pruned along the way.
     */
    public boolean remove(T value) {
        for (Iterator<WeakReference<T>> it = refs.iterator(); it.hasNext(); ) {
            T live = it.next().get();
            if (live == null || live == value) {
                it.remove();
                if (live == value) return true;
            }
        }
        return false;
    }

    private List<T> live() {
        // The copy holds strong references, so its objects stay reachable while a caller iterates
        // it.
        ArrayList<T> result = new ArrayList<>(refs.size());
        for (Iterator<WeakReference<T>> it = refs.iterator(); it.hasNext(); ) {
            T live = it.next().get();
            if (live == null) {
                it.remove();
            }
            else {
                result.add(live);
            }
        }
        return result;
    }

    @Override
    public Iterator<T> iterator() {
        return live().iterator();
    }

    public Stream<T> stream() {
        return live().stream();
    }
}
