package com.alvero.youmonitor.attributes;

/**
 * Marker for values read from an event log: plain values, nested objects and events.
 */
public interface Attribute {
}
