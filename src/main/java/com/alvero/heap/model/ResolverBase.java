/*
 * Drives one pass over the heap. resolve gathers the objects for every named class found in the
 * snapshot, unions them into one set and hands each id to the subclass's visit. Subclasses supply
 * the names and visit, and may override init to set up state first.
 */
package com.alvero.heap.model;

import com.alvero.snapshot.BitIterator;

abstract class ResolverBase {
    protected ResolverBase(final WebAppClassifier owner) {
        this.owner = owner;
    }

    /**
     * Visits all matching instances. WebAppClassifier calls it once the resolver is constructed.
     */
    void resolve() {
        // init runs before any visit.
        init();

        SnapshotObject classContexts = null;
        for (String className : classNames()) {
            final int webContextClass = owner.heap.findClassId(className);
            if (webContextClass != 0) {
                // Names for which findClassId returns 0 are ignored. The set for the first known
                // class becomes the accumulator that later sets are unioned into.
                final SnapshotObject dominated = DominatorSets.getDominatedSet(owner.heap.getAllObjects(), true, webContextClass);
                if (classContexts == null) {
                    classContexts = dominated;
                } else {
                    classContexts.union(dominated);
                }
            }
        }

        // None of the names exist in this heap, so no visit runs.
        if (null == classContexts) {
            return;
        }

        final BitIterator it = classContexts.iterator();
        while (it.advance()) {
            // An exception in one visit is dropped and the loop moves on to the next instance.
            try {
                visit(it.getCurrent());
            } catch (Exception ignored) {
            }
        }
    }

    protected void init() {
    }

    final WebAppClassifier owner;

    abstract String[] classNames();


    abstract void visit(int instance);
}
