package com.alvero.heap.model;

abstract class ClassNameResolver extends ResolverBase {
    protected ClassNameResolver(final WebAppClassifier owner) {
        // Assigned before super(), since visits happen inside the base constructor.
        this.rootOwner = owner;
        super(owner);
    }

    final WebAppClassifier rootOwner;
    public abstract String className();

    @Override
    public final String[] classNames() {
        return new String[]{className()};
    }
}
