package com.alvero.util.collections;

import gnu.trove.procedure.TIntIntProcedure;

/** Visits int-int entries; returns false to stop. */
@FunctionalInterface
public interface IntIntProcedure extends TIntIntProcedure {
}
