/*
 * Does nothing when performed and needs no call parameters; it has no fields, so it serializes as
 * just Empty.
 */
package com.alvero.probes.triggers.actions;

public final class EmptyAction extends Action {

    @Override
    public boolean paramsNeeded() {
        return false;
    }

    @Override
    public void actionPerformed(Object object, Class<?> aClass, String methodName, String methodSignature, String generation, Object[] params, Object result, Throwable exception) {
    }
}
