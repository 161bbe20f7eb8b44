/*
 * For each web bundle descriptor, stores its contextRoot string under the owning application's id
 * in descriptorSink. It also files the descriptor's class loader under that application in sink,
 * for readers that look both up by application id.
 */
package com.alvero.heap.model;

import com.alvero.util.collections.IntMap;
import com.alvero.util.IntMultiMap;

class GlassFishWebBundleResolver extends ClassNameResolver {
    public GlassFishWebBundleResolver(WebAppClassifier owner, final IntMap descriptorSink, final IntMultiMap sink) {
        super(owner);
        this.descriptorSink = descriptorSink;
        this.sink = sink;
    }

    final IntMap descriptorSink;
    final IntMultiMap sink;

    public String className() {
        return "com.sun.enterprise.deployment.WebBundleDescriptor";
    }

    public void visit(final int instance) {
        final String contextRoot = owner.findNamedFieldTarget(instance, "contextRoot", "");
        final int application = owner.getFieldTarget(instance, "application");
        // The root is stored whether or not a class loader is found. An absent contextRoot is
        // stored as an empty string.
        descriptorSink.put(application, contextRoot);

        final int classloader = owner.getFieldTarget(instance, "classLoader");
        if (classloader != 0) {
            sink.add(application, classloader);
        }
    }
}
