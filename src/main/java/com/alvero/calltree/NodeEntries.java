/*
 * Pairs a merged-tree node with its call frames until MergedTreeIndex expands that level.
 */
package com.alvero.calltree;

import com.alvero.snapshot.CallFrame;

import java.util.ArrayList;

final class NodeEntries {
    final SourcePoint node;
    final ArrayList<CallFrame> ids;

    public NodeEntries(SourcePoint node, ArrayList<CallFrame> ids) {
        this.node = node;
        this.ids = ids;
    }

}
