/*
 * Files Jetty deploy App instances in the shared sink under the object their _context field points
 * to, so they can later be fetched by that context id.
 */
package com.alvero.heap.model;

import com.alvero.util.IntMultiMap;

class EclipseDeployAppResolver extends ClassNameResolver {
    public EclipseDeployAppResolver(WebAppClassifier owner, final IntMultiMap sink) {
        super(owner);
        this.sink = sink;
    }

    @Override
    public String className() {
        return "org.eclipse.jetty.deploy.App";
    }

    final IntMultiMap sink;

    public void visit(final int instance) {
        final int context = owner.getFieldTarget(instance, "_context");
        if (context != 0) {
            sink.add(context, instance);
        }
    }
}
