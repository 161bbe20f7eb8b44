/*
 * Stores the call tree as linked frames in four parallel int arrays: a frame's children are walked
 * by taking its first child and then following next siblings until -1. Writers set a whole row
 * through setRow or addRow, or change one link at a time through the single setters, so the arrays
 * can grow unevenly.
 */
package com.alvero.snapshot;

import com.alvero.util.IntArray;

/**
 * The call tree's frames as four parallel columns indexed by frame id: the parent, the code point,
 * the first child and the next sibling. Frame 0 is the root. -1 means no parent, child or sibling.
 */
public final class FrameTable {
    public final IntArray parents;
    public final IntArray codePoints;
    public final IntArray firstChildren;
    public final IntArray nextSiblings;

    public FrameTable(int initialCapacity) {
        // These second arguments match what addRow writes for a new frame: -1 for every link and 0
        // for the code point.
        parents = new IntArray(initialCapacity, -1);
        codePoints = new IntArray(initialCapacity, 0);
        firstChildren = new IntArray(initialCapacity, -1);
        nextSiblings = new IntArray(initialCapacity, -1);
    }

    /**
     * One past the highest frame id that exists.
     */
    public int size() {
        // The single setters write one array each, so the arrays can differ in length, and the
        // longest decides.
        return Math.max(Math.max(parents.size(), codePoints.size()), Math.max(firstChildren.size(), nextSiblings.size()));
    }

    /**
     * Makes frame id exist, with no parent, children or siblings and code point 0.
     */
    public void addRow(int id) {
        // On an id that already exists this writes over its links and code point.
        setRow(id, -1, 0, -1, -1);
    }

    public void setRow(int id, int parent, int codePoint, int firstChild, int nextSibling) {
        // No link is checked: setting a parent here does not update that parent's first child or
        // its siblings, so callers must keep the four arrays consistent.
        parents.set(id, parent);
        codePoints.set(id, codePoint);
        firstChildren.set(id, firstChild);
        nextSiblings.set(id, nextSibling);
    }

    public int getParent(int id) {
        return parents.get(id);
    }

    public int getCodePoint(int id) {
        return codePoints.get(id);
    }

    public int getFirstChild(int id) {
        return firstChildren.get(id);
    }

    public int getNextSibling(int id) {
        return nextSiblings.get(id);
    }

    public void setParent(int id, int value) {
        parents.set(id, value);
    }

    public void setCodePoint(int id, int value) {
        codePoints.set(id, value);
    }

    public void setFirstChild(int id, int value) {
        firstChildren.set(id, value);
    }

    public void setNextSibling(int id, int value) {
        nextSiblings.set(id, value);
    }

    public void clear() {
        // All four are emptied together, so size returns to what the arrays hold after clearing.
        parents.clear();
        codePoints.clear();
        firstChildren.clear();
        nextSiblings.clear();
    }
}
