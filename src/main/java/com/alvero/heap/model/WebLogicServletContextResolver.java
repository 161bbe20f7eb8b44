/*
 * Files each WebLogic servlet context in sink under the object its appCtx field points to. Entries
 * whose id is 0 are skipped.
 */
package com.alvero.heap.model;

import com.alvero.util.IntMultiMap;

class WebLogicServletContextResolver extends ClassNameResolver {
    public WebLogicServletContextResolver(WebAppClassifier owner, final IntMultiMap sink) {
        super(owner);
        this.sink = sink;
    }

    @Override
    public String className() {
        return "weblogic.servlet.internal.WebAppServletContext";
    }

    final IntMultiMap sink;

    public void visit(final int instance) {
        final int appCl = owner.getFieldTarget(instance, "appCtx");
        if (appCl != 0) {
            sink.add(appCl, instance);
        }
    }
}
