/*
 * Generic one-class resolver whose class name and loader field are given at construction. Each
 * matching instance is filed in sink under the object that field points to; instances where it is
 * 0 are skipped.
 */
package com.alvero.heap.model;

import com.alvero.util.IntMultiMap;

class NamedClassResolver extends ClassNameResolver {
    public NamedClassResolver(WebAppClassifier owner, final String className, final String field, final IntMultiMap sink) {
        super(owner);
        this.className = className;
        this.fieldName = field;
        this.sink = sink;
    }

    final String className;
    final String fieldName;

    @Override
    public String className() {
        return className;
    }

    final IntMultiMap sink;

    public void visit(final int instance) {
        final int appClassLoader = owner.getFieldTarget(instance, fieldName);
        if (appClassLoader != 0) {
            sink.add(appClassLoader, instance);
        }
    }
}
