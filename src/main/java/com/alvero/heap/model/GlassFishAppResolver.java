/*
 * Files each GlassFish deployment Application instance in sink under the object its classLoader
 * field points to. Instances whose loader id is 0 are skipped.
 */
package com.alvero.heap.model;

import com.alvero.util.IntMultiMap;

class GlassFishAppResolver extends ClassNameResolver {
    public GlassFishAppResolver(WebAppClassifier owner, final IntMultiMap sink) {
        super(owner);
        this.sink = sink;
    }

    @Override
    public String className() {
        return "com.sun.enterprise.deployment.Application";
    }

    final IntMultiMap sink;

    public void visit(final int instance) {
        final int contextCl = owner.getFieldTarget(instance, "classLoader");
        if (contextCl != 0) {
            sink.add(contextCl, instance);
        }
    }
}
