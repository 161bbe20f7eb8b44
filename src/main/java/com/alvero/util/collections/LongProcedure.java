package com.alvero.util.collections;

import gnu.trove.procedure.TLongProcedure;

/** Visits long values; returns false to stop. */
@FunctionalInterface
public interface LongProcedure extends TLongProcedure {
}
