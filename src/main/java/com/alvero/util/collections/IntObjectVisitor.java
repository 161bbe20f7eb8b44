package com.alvero.util.collections;

import gnu.trove.procedure.TIntObjectProcedure;

/** Visits the entries of an IntMap; returns false to stop. */
@FunctionalInterface
public interface IntObjectVisitor<V> extends TIntObjectProcedure<V> {
}
