/*
 * Files each WebLogic web app module in sink under the object its appCtx field points to. Modules
 * whose id is 0 are skipped.
 */
package com.alvero.heap.model;

import com.alvero.util.IntMultiMap;

class WebLogicWebAppModuleResolver extends ClassNameResolver {
    public WebLogicWebAppModuleResolver(WebAppClassifier owner, final IntMultiMap sink) {
        super(owner);
        this.sink = sink;
    }

    @Override
    public String className() {
        return "weblogic.servlet.internal.WebAppModule";
    }

    final IntMultiMap sink;

    public void visit(final int instance) {
        final int appCl = owner.getFieldTarget(instance, "appCtx");
        if (appCl != 0) {
            sink.add(appCl, instance);
        }
    }
}
