/*
 * Extends the visiting pass so that each matched instance can open a context set and name parent
 * ids for it. After the visits, resolve walks every heap object and adds an object to a context
 * when its dominator id was registered as a parent of that context. It then calls populate once
 * per context root. newContext and linkIds use the two maps that init creates, and resolve runs
 * init before any visit.
 */
package com.alvero.heap.model;

import com.alvero.util.collections.IntMap;
import gnu.trove.iterator.TIntObjectIterator;
import com.alvero.snapshot.BitIterator;

abstract class ContextResolver extends ResolverBase {
    @Override
    protected void init() {
        super.init();
        // Created before the visits, which fill them.
        childrenById = new IntMap<SnapshotObject>();
        parentsById = new IntMap<SnapshotObject>();
    }

    protected ContextResolver(WebAppClassifier owner) {
        super(owner);
        // This field shadows the base owner.
        this.owner = owner;
    }

    @Override
    void resolve() {
        super.resolve();
        // When no visit opened a context, the scan over the whole heap is skipped.
        if (childrenById.isEmpty()) {
            return;
        }

        // An object is matched by the id that getDominatorId returns for it. Objects whose
        // dominator was never passed to linkIds are left out.
        final BitIterator iterator = owner.heap.getAllObjects().iterator();
        while (iterator.advance()) {
            final int child = iterator.getCurrent();
            final int pointer = owner.heap.getDominatorId(child);
            final SnapshotObject dominator = parentsById.get(pointer);
            if (dominator != null) {
                dominator.add(child);
            }
        }

        // Contexts are populated only after the dominator scan, so populate sees sets that already
        // hold the dominated objects.
        final TIntObjectIterator iterator2 = childrenById.iterator();
        while (iterator2.hasNext()) {
            iterator2.advance();
            final int context = iterator2.key();
            final SnapshotObject object = (SnapshotObject) iterator2.value();
            // A failure in one context's populate is swallowed so the remaining contexts are still
            // handled. That context keeps whatever was added to it before the throw.
            try {
                populate(context, object);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Maps each context root id to its set; iterated after the scan to call populate.
     */
    private IntMap<SnapshotObject> childrenById;
    /**
     * Maps each parent id to the set it feeds; looked up by dominator id during the scan.
     */
    private IntMap<SnapshotObject> parentsById;

    /**
     * Keys the set by the instance id and makes the instance its first member.
     */
    public final SnapshotObject newContext(final int instance) {
        final SnapshotObject data = owner.heap.newObjectSet();
        childrenById.put(instance, data);
        data.add(instance);
        return data;
    }

    /**
     * Each id becomes a parent for the child pass and is also added to ctx. addAll includes ids
     * without pulling in their children.
     */
    public final void linkIds(final SnapshotObject ctx, final int... ids) {
        if (ctx == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (ids == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        for (int id : ids) {
            parentsById.put(id, ctx);
        }
        ctx.addAll(ids);
    }

    final WebAppClassifier owner;

    public abstract void populate(int instance, SnapshotObject object);

    public abstract String className();

    @Override
    public String[] classNames() {
        return new String[]{className()};
    }
}
