/*
 * Marker interface with no members, so implementing types need no particular behaviour.
 */
package com.alvero.treetable;

public interface RowMarker {}
