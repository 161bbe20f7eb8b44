/*
 * Chooses whether a search narrows down results or leaves them unnarrowed.
 */
package com.alvero.treetable;

public enum NarrowMode {
    NARROW_DOWN,
    DO_NOT_NARROW_DOWN
}
