package com.alvero.util.collections;

import gnu.trove.procedure.TLongObjectProcedure;

/** Visits the entries of a LongObjectMap; returns false to stop. */
@FunctionalInterface
public interface LongObjectVisitor<V> extends TLongObjectProcedure<V> {
}
