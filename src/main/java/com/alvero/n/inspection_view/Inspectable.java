/*
 * A marker interface for inspection panels, with a shared empty-array constant.
 */
package com.alvero.n.inspection_view;

public interface Inspectable {
    static Inspectable[] EMPTY = new Inspectable[0];
}
