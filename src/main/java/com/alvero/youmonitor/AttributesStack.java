/*
 * A depth-indexed pool of Attributes buffers. push returns the slot for the current depth and
 * moves one level down, creating a slot only the first time that depth is reached. pop moves back
 * up without clearing, so push, push, pop, push hands out slot 1 twice.
 */
package com.alvero.youmonitor;

import java.util.ArrayList;

class AttributesStack {
    final ArrayList<Attributes> items = new ArrayList<>();
    int depth;

    public AttributesStack() {}

    private Attributes slotAt(int offset) {
        ArrayList<Attributes> items = this.items;
        while (items.size() <= offset) {
            items.add(new Attributes());
        }
        Attributes result = items.get(offset);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    public Attributes push() {
        final Attributes result = slotAt(depth++);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    public void pop() {
        --depth;
    }
}
