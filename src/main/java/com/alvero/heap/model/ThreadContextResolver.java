/*
 * Files every thread in sink under its contextClassLoader object, so threads can be grouped by
 * loader id. Threads whose loader id is 0 are skipped.
 */
package com.alvero.heap.model;

import com.alvero.util.IntMultiMap;

class ThreadContextResolver extends ClassNameResolver {
    public ThreadContextResolver(WebAppClassifier owner, final IntMultiMap sink) {
        super(owner);
        this.sink = sink;
    }

    @Override
    public String className() {
        return "java.lang.Thread";
    }

    final IntMultiMap sink;

    public void visit(final int instance) {
        final int classloader = owner.getFieldTarget(instance, "contextClassLoader");
        if (classloader != 0) {
            sink.add(classloader, instance);
        }
    }
}
