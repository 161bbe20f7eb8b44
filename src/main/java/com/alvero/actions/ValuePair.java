/*
 * Holds two required NamedItem values and rejects null for either; REGISTRY is a shared
 * ClientProperty typed for ValuePair values.
 */
package com.alvero.actions;

import com.alvero.ui.ClientProperty;
import com.alvero.n.sidebar.NamedItem;

public class ValuePair {

    public static final ClientProperty<ValuePair> REGISTRY = new ClientProperty<ValuePair>();

    public final NamedItem first;
    public final NamedItem second;

    public ValuePair(NamedItem first, NamedItem second) {
        if (first == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (second == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.first = first;
        this.second = second;
    }
}
