/*
 * Three scope values; EventsPanel requires one and passes it to EventColors.
 */
package com.alvero.n.calltree2;

public enum TableScope {
    ALL,
    DEFAULT,
    DEFAULT2,
}
