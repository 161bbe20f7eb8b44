/*
 * Files each WebSphere JarClassLoader in sink under the object its classLoader field holds.
 * Loaders whose id is 0 are skipped.
 */
package com.alvero.heap.model;

import com.alvero.util.IntMultiMap;

class WebSphereJarLoaderResolver extends ClassNameResolver {
    public WebSphereJarLoaderResolver(WebAppClassifier owner, final IntMultiMap sink) {
        super(owner);
        this.sink = sink;
    }

    @Override
    public String className() {
        return "com.ibm.ws.classloader.JarClassLoader";
    }

    final IntMultiMap sink;

    public void visit(final int instance) {
        final int classloader = owner.getFieldTarget(instance, "classLoader");
        if (classloader != 0) {
            sink.add(classloader, instance);
        }
    }
}
