/*
 * Opens a context per WebLogic application context, linked to its appClassLoader and to the
 * objects filed under that loader in sink. populate adds the servlet contexts and nodes filed
 * under the application in idSink and nodeSink, then picks a name and path.
 */
package com.alvero.heap.model;

import com.alvero.util.IntMultiMap;

class WebLogicAppContextResolver extends ContextResolver {
    public WebLogicAppContextResolver(WebAppClassifier owner, final IntMultiMap sink, final IntMultiMap idSink, final IntMultiMap nodeSink) {
        super(owner);
        this.sink = sink;
        this.idSink = idSink;
        this.nodeSink = nodeSink;
    }

    final IntMultiMap sink;
    final IntMultiMap idSink;
    final IntMultiMap nodeSink;

    public String className() {
        return "weblogic.application.internal.ApplicationContextImpl";
    }

    public void visit(final int instance) {
        final int appClassLoader = owner.getFieldTarget(instance, "appClassLoader");
        if (appClassLoader == 0) return;

        SnapshotObject ctx = newContext(instance);
        linkIds(ctx, appClassLoader);
        linkIds(ctx, sink.get(appClassLoader));
    }

    public void populate(int instance, SnapshotObject object) {
        final int[] serlets = idSink.get(instance);
        object.addAll(serlets);
        object.addAll(nodeSink.get(instance));

        String name = null;
        String path = "";
        // The name and path come from the servlet context only when exactly one is filed. With
        // zero or several, the path stays empty and the name falls back to appId.
        if (serlets.length == 1) {
            final int servlet = serlets[0];
            name = owner.findNamedFieldTarget(servlet, "displayName", null);
            path = owner.findNamedFieldTarget(servlet, "contextPath", "");
        }

        if (null == name) {
            name = owner.findNamedFieldTarget(instance, "appId", "<Name undefined>");
        }

        owner.addWebApp(object, name, path);
    }
}
