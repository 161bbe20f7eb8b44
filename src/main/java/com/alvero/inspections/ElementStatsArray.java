/*
 * Holds stats by primitive field position; a null entry marks a field that is not tracked or was
 * pruned.
 */
package com.alvero.inspections;

class ElementStatsArray {
    final ElementStats[] elements;

    public ElementStatsArray(int elementCount) {
        elements = new ElementStats[elementCount];
    }

    public void setElement(int index, char sizeChar) {
        elements[index] = new ElementStats(sizeChar);
    }
}
