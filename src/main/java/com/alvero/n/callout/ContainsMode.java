/*
 * Chooses how CalloutPanel.contains answers: body-shape hit test, or never.
 */
package com.alvero.n.callout;

public enum ContainsMode {
    INTERIOR_AND_EXTERIOR, EXTERIOR
}
