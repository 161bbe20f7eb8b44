/*
 * Represents a class loader in a heap snapshot, identified by the index of its class object, with
 * index 0 standing for the system loader. Identity, hashing and ordering use only that index. The
 * name comes from the owning snapshot's class for the index's dominator. nodeIndex asks the heap's
 * type table for a position once and caches it.
 */
package com.alvero.heap.model;

import com.alvero.n.r.retention.RetainedNode;
import com.alvero.util.Assertions;
import com.alvero.util.Asserts;

/**
 * @see HeapSnapshot
 */
public final class ClassLoaderNode implements RetainedNode, Comparable {
    static final String SYSTEM_LOADER_NAME = "<System class loader>";

    public static final ClassLoaderNode[] EMPTY = new ClassLoaderNode[0];

    private final int index;

    private int instanceCount;

    private Integer cachedIndex;

    private final ClassName className;

    /**
     * @param owner         hosting heap snapshot
     * @param index         index of a class object representing this classloader node
     * @param instanceCount count of class loader instances corresponding to this node
     */
    public ClassLoaderNode(HeapSnapshot owner, int index, int instanceCount) {
        if (index < 0) {
            Asserts.fail();
        }

        if (instanceCount <= 0) {
            Asserts.fail();
        }

        this.index = index;
        // Index 0 leaves className null, which the name getters turn into either null or the
        // system loader label.
        className = index != 0 ? owner.getClass(owner.getDominator(index)).getNode() : null;
        this.instanceCount = instanceCount;
    }

    @Override
    public int nodeIndex(HeapSnapshot heap) {
        if (heap == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        // The first heap passed decides the cached value; later calls return it whatever heap they
        // receive.
        if (cachedIndex != null) {
            return cachedIndex;
        }

        cachedIndex = heap.typeTable.indexOf(this);

        return cachedIndex;
    }

    @Override
    public boolean isRoot() {
        return false;
    }

    public final String getRawName() {
        // Unlike getClassName, this gives null for the system loader rather than a label.
        return className != null ? className.getName().getDisplayName() : null;
    }

    public final String getClassName() {
        return className != null ? className.getName().getDisplayName() : SYSTEM_LOADER_NAME;
    }

    public final String getDisplayName() {
        String s = className != null ? className.getName().getName() : SYSTEM_LOADER_NAME;
        if (s == null) throw new IllegalStateException("Method must not return null");

        return s;
    }

    public int getInstanceCount() {
        return instanceCount;
    }

    /**
     * Zeroing is allowed here, although the constructor rejects a count below 1.
     */
    public void clearInstanceCount() {
        instanceCount = 0;
    }

    public int getIndex() {
        return index;
    }

    public final int compareByIndex(ClassLoaderNode node) {
        if (node == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        return Assertions.compare(index, node.index);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof ClassLoaderNode)) return false;

        return index == ((ClassLoaderNode) o).index;
    }

    @Override
    public int hashCode() {
        return index;
    }

    @Override
    public int compareTo(Object o) {
        if (o == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        // An argument that is not a ClassLoaderNode fails the cast with ClassCastException.
        return compareByIndex((ClassLoaderNode) o);
    }

}
