/*
 * The kinds of change a ChangeListener2 is told about.
 */
package com.alvero.ui.timeline;

enum ChangeKind {
    FILTER_UPDATE,
    DATABASE_UPDATE,
}
