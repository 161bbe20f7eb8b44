/*
 * Builds one context per Jetty WebAppContext instance. visit opens the set and registers as
 * parents the context's class loader and the objects filed under that loader in sink. populate
 * later adds the nodes filed under the context, the scopeSink entries for its _scontext target,
 * and the display name and context path.
 */
package com.alvero.heap.model;

import com.alvero.util.IntMultiMap;

class EclipseJettyWebAppResolver extends ContextResolver {
    public EclipseJettyWebAppResolver(WebAppClassifier owner, IntMultiMap sink, IntMultiMap nodeSink, IntMultiMap scopeSink) {
        super(owner);
        this.sink = sink;
        this.nodeSink = nodeSink;
        this.scopeSink = scopeSink;
    }

    final IntMultiMap sink, nodeSink, scopeSink;

    public String className() {
        return "org.eclipse.jetty.webapp.WebAppContext";
    }

    public void visit(final int instance) {
        final int classloader = owner.getFieldTarget(instance, "_classLoader");
        // A context without a class loader gets no set and is never populated.
        if (classloader == 0) return;


        SnapshotObject ctx = newContext(instance);
        linkIds(ctx, classloader);
        linkIds(ctx, sink.get(classloader));
    }

    public void populate(int instance, SnapshotObject object) {
        object.addAll(nodeSink.get(instance));
        int servlets = owner.findFieldTarget(object, instance, "_scontext");
        object.addAll(scopeSink.get(servlets));

        String name = owner.findNamedFieldTarget(instance, "_displayName", "<Name undefined>");
        String path = owner.findNamedFieldTarget(instance, "_contextPath", "");
        owner.addWebApp(object, name, path);
    }
}
