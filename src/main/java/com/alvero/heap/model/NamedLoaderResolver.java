/*
 * Configurable one-class resolver: the class name and the field holding the class loader are
 * constructor arguments. Each instance with a nonzero loader id is added to sink under that id.
 */
package com.alvero.heap.model;

import com.alvero.util.IntMultiMap;

class NamedLoaderResolver extends ClassNameResolver {
    public NamedLoaderResolver(WebAppClassifier owner, String name, String classloaderField, final IntMultiMap sink) {
        super(owner);
        this.className = name;
        this.classloaderField = classloaderField;
        this.sink = sink;
    }
    final String className, classloaderField;
    final IntMultiMap sink;

    public String className() {
        return className;
    }

    public void visit(final int instance) {
        final int classloader = owner.getFieldTarget(instance, classloaderField);
        if (classloader != 0) sink.add(classloader, instance);
    }
}
