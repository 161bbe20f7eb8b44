/*
 * Files each WebSphere servlet wrapper in sink under the object its context field points to.
 * Wrappers whose id is 0 are skipped.
 */
package com.alvero.heap.model;

import com.alvero.util.IntMultiMap;

class WebSphereServletResolver extends ClassNameResolver {
    public WebSphereServletResolver(WebAppClassifier owner, final IntMultiMap sink) {
        super(owner);
        this.sink = sink;
    }

    @Override
    public String className() {
        return "com.ibm.ws.webcontainer.servlet.ServletWrapperImpl";
    }

    final IntMultiMap sink;

    public void visit(final int instance) {
        final int ctx = owner.getFieldTarget(instance, "context");
        if (ctx != 0) {
            sink.add(ctx, instance);
        }
    }
}
