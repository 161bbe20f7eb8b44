package com.alvero.calltree;

/**
 * Data that tells whether its node should be collapsed.
 */
public interface Collapsible {
    /**
     * Returns true when the node holding this data is to be collapsed.
     */
    boolean shouldCollapse();
}
