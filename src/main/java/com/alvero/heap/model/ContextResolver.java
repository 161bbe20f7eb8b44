package com.alvero.heap.model;

import a.a.ap;
import a.a.at;
import com.alvero.snapshot.BitIterator;

abstract class ContextResolver extends ResolverBase {
    @Override
    protected void init() {
        super.init();
        // Created here, not in field initializers. Initializers would run after super() and
        // discard the contexts made during visits.
        childrenById = new ap<SnapshotObject>();
        parentsById = new ap<SnapshotObject>();
    }

    protected ContextResolver(WebAppClassifier owner) {
        // This field shadows the base owner. Subclasses read it during visits, so it must be set
        // before super().
        this.owner = owner;
        super(owner);
        if (childrenById.a()) {
            return;
        }

        // Every heap object whose parent was linked to a context joins that context.
        final BitIterator iterator = owner.heap.getAllObjects().iterator();
        while (iterator.advance()) {
            final int child = iterator.getCurrent();
            final int pointer = owner.heap.getParent(child);
            final SnapshotObject dominator = parentsById.e(pointer);
            if (dominator != null) {
                dominator.setId(child);
            }
        }

        // Each context is populated once, after all visits and the child pass. A failing populate
        // skips only that context.
        final at iterator2 = childrenById.g();
        while (iterator2.e()) {
            iterator2.a();
            final int context = iterator2.b();
            final SnapshotObject object = (SnapshotObject) iterator2.c();
            try {
                populate(context, object);
            } catch (Exception ignored) {
            }
        }
    }

    private ap<SnapshotObject> childrenById;
    private ap<SnapshotObject> parentsById;

    public final SnapshotObject newContext(final int instance) {
        final SnapshotObject data = owner.heap.createSnapshotObject();
        childrenById.a(instance, data);
        data.setId(instance);
        return data;
    }

    /**
     * Each id becomes a parent for the child pass and is also added to ctx. addIds includes ids
     * without pulling in their children.
     */
    public final void linkIds(final SnapshotObject ctx, final int... ids) {
        if (ctx == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (ids == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        for (int id : ids) {
            parentsById.a(id, ctx);
        }
        ctx.addIds(ids);
    }

    final WebAppClassifier owner;

    public abstract void populate(int instance, SnapshotObject object);

    public abstract String className();

    @Override
    public String[] classNames() {
        return new String[]{className()};
    }
}
