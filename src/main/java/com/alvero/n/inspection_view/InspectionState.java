/*
 * The lifecycle of one inspection run: not yet run, running, finished or cancelled.
 */
package com.alvero.n.inspection_view;

public enum InspectionState {
    NOT_CALCULATED,
    IN_PROGRESS,
    COMPLETED,
    CANCELLED
}
