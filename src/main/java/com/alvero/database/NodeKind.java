package com.alvero.database;

/**
 * The tree-node contexts that the render methods branch on. The Cassandra, HBase, JPA and MongoDB
 * renderers reject EVENT_IN_GROUP.
 */
public enum NodeKind {
    GROUP_NODE,
    EVENT_IN_GROUP,
    EVENT_PLAIN_LIST
}
