package com.alvero.util.collections;

import gnu.trove.procedure.TObjectProcedure;

/** Visits objects; returns false to stop. */
@FunctionalInterface
public interface ObjectProcedure<T> extends TObjectProcedure<T> {
}
