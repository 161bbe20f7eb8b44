/*
 * Handles Jetty WebAppContext instances from the org.mortbay package. visit opens a context linked
 * to its _classLoader and to the objects filed under that loader in sink. populate adds the nodes
 * filed under the _scontext target, then names the app from _displayName and _contextPath.
 */
package com.alvero.heap.model;

import com.alvero.util.IntMultiMap;

class JettyWebAppResolver extends ContextResolver {
    public JettyWebAppResolver(WebAppClassifier owner, IntMultiMap sink, IntMultiMap nodeSink) {
        super(owner);
        this.sink = sink;
        this.nodeSink = nodeSink;
    }

    final IntMultiMap sink, nodeSink;

    public String className() {
        return "org.mortbay.jetty.webapp.WebAppContext";
    }

    public void visit(final int instance) {
        final int classloader = owner.getFieldTarget(instance, "_classLoader");
        if (classloader == 0) return;

        SnapshotObject ctx = newContext(instance);
        linkIds(ctx, classloader);
        linkIds(ctx, sink.get(classloader));
    }

    public void populate(int instance, SnapshotObject object) {
        int servlets = owner.findFieldTarget(object, instance, "_scontext");
        // nodeSink is keyed here by the servlet context object, not by the web app instance.
        object.addAll(nodeSink.get(servlets));

        String name = owner.findNamedFieldTarget(instance, "_displayName", "<Name undefined>");
        String path = owner.findNamedFieldTarget(instance, "_contextPath", "");
        owner.addWebApp(object, name, path);
    }
}
