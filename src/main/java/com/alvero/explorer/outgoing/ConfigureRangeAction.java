/*
 * Lets the user choose which slice of an array's elements the outgoing-references tree shows. It
 * opens a RangeDialog seeded with the array's total length and its current window. On confirmation
 * it stores the new window for that object and schedules a tree refresh on the event thread.
 */
package com.alvero.explorer.outgoing;

import com.alvero.n.allocations.ElementRangePanel;

import java.awt.EventQueue;

class ConfigureRangeAction implements Runnable {

    final OutgoingChildren owner;
    final int index;

    ConfigureRangeAction(OutgoingChildren owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void run() {
        ElementRangePanel panel = new ElementRangePanel(owner.context.heap.getArrayLengthTotal(index), owner.getEntry(index));
        if (new RangeDialog(this, panel).prompt("Configure Shown Array Element Range").wasConfirmed()) {
            owner.entries.put(index, panel.getRange());
            EventQueue.invokeLater(owner.context.tree::refreshTree);
        }
    }
}
