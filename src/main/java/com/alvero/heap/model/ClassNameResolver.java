/*
 * Base for resolvers that match exactly one class: classNames wraps the single name from className
 * in a one-element array.
 */
package com.alvero.heap.model;

abstract class ClassNameResolver extends ResolverBase {
    protected ClassNameResolver(final WebAppClassifier owner) {
        super(owner);
        this.rootOwner = owner;
    }

    final WebAppClassifier rootOwner;
    public abstract String className();

    @Override
    public final String[] classNames() {
        return new String[]{className()};
    }
}
