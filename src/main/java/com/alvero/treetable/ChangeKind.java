/*
 * Kinds of change fireChange reports to listeners' beforeChange and afterChange.
 */
package com.alvero.treetable;

public enum ChangeKind {
    COMPARATOR,
    FILTER,
    SEARCH,
    OTHER
}
