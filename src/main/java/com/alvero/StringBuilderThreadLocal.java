/*
 * Hands each thread one StringBuilder, created on first use and cleared by every get call, so text
 * an earlier caller on that thread still holds is wiped.
 */
package com.alvero;

final class StringBuilderThreadLocal extends ThreadLocal<StringBuilder> {
    protected StringBuilder createBuilder() {
        return new StringBuilder();
    }

    public StringBuilder getBuilder() {
        // Calls super.get rather than get, because get is overridden to call this method.
        StringBuilder builder = super.get();
        builder.setLength(0);
        return builder;
    }

    @Override
    public StringBuilder get() {
        return getBuilder();
    }

    @Override
    protected StringBuilder initialValue() {
        return createBuilder();
    }
}
