/*
 * Two alignments, LEFT and CENTER, returned by AlignableComponent.getAlignment.
 */
package com.alvero.n.actions;

public enum Alignment {
    LEFT,
    CENTER
}
