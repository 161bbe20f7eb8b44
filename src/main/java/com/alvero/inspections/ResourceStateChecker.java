package com.alvero.inspections;

import com.alvero.heap.model.HeapSnapshot;

/**
 * Per-class test of whether an instance is a resource not yet closed.
 */
interface ResourceStateChecker {

    /**
     * @param heap
     *            Must not be null
     */
    boolean isNotClosedResource(HeapSnapshot heap, int instance);
}
