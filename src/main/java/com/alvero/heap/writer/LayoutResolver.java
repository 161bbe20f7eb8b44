/*
 * An adapter that lets ClassLayout objects be fed through AbstractConsumer; each item handed in is
 * cast to ClassLayout and resolved.
 */
package com.alvero.heap.writer;

import com.alvero.util.AbstractConsumer;

/**
 * Resolves each ClassLayout handed to it. A repeated resolve on the same layout does nothing.
 */
class LayoutResolver extends AbstractConsumer {
    final HprofConverter owner;

    public LayoutResolver(HprofConverter owner) {
        this.owner = owner;
    }

    protected void resolve(ClassLayout f) {
        if (f == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        f.resolve();
    }

    @Override
    protected void handle(Object arg0) {
        if (arg0 == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Anything other than a ClassLayout fails here with ClassCastException.
        resolve((ClassLayout) arg0);
    }
}
