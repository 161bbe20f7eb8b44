/*
 * Chooses whether a search covers only existing items or all items.
 */
package com.alvero.treetable;

public enum SearchScope {
    EXISTING,
    ALL
}
