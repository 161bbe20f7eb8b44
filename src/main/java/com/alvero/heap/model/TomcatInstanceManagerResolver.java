/*
 * Files each Tomcat DefaultInstanceManager in linkSink under its classLoader object, so
 * loader-keyed lookups can reach the manager. Managers whose loader id is 0 are skipped.
 */
package com.alvero.heap.model;

import com.alvero.util.IntMultiMap;

class TomcatInstanceManagerResolver extends ClassNameResolver {
    public TomcatInstanceManagerResolver(WebAppClassifier owner, IntMultiMap linkSink) {
        super(owner);
        this.linkSink = linkSink;
    }

    final IntMultiMap linkSink;

    public String className() {
        return "org.apache.catalina.core.DefaultInstanceManager";
    }

    public void visit(final int instance) {
        final int appClassLoader = owner.getFieldTarget(instance, "classLoader");
        if (appClassLoader != 0) {
            linkSink.add(appClassLoader, instance);
        }
    }
}
