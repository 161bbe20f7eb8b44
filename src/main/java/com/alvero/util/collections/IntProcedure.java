package com.alvero.util.collections;

import gnu.trove.procedure.TIntProcedure;

/** Visits int values; returns false to stop. */
@FunctionalInterface
public interface IntProcedure extends TIntProcedure {
}
