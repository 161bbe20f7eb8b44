/*
 * Hands each thread one StringBuffer, created on first use and cleared by every get call, so text
 * an earlier caller on that thread still holds is wiped.
 */
package com.alvero;

final class StringBufferThreadLocal extends ThreadLocal<StringBuffer> {
    protected StringBuffer createBuffer() {
        return new StringBuffer();
    }

    public StringBuffer getBuffer() {
        // Calls super.get rather than get, because get is overridden to call this method.
        StringBuffer buffer = super.get();
        buffer.setLength(0);
        return buffer;
    }

    @Override
    public StringBuffer get() {
        return getBuffer();
    }

    @Override
    protected StringBuffer initialValue() {
        return createBuffer();
    }
}
