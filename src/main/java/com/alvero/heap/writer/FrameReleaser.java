package com.alvero.heap.writer;

import com.alvero.util.AbstractConsumer;

/**
 * Resolves each Frame2 handed to it. A repeated resolve on the same frame does nothing.
 */
class FrameReleaser extends AbstractConsumer {
    final HprofConverter owner;

    public FrameReleaser(HprofConverter owner) {
        this.owner = owner;
    }

    protected void release(Frame2 f) {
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
        release((Frame2) arg0);
    }
}
