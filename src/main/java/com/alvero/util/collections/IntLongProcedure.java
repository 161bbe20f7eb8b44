package com.alvero.util.collections;

import gnu.trove.procedure.TIntLongProcedure;

/** Visits int-long entries; returns false to stop. */
@FunctionalInterface
public interface IntLongProcedure extends TIntLongProcedure {
}
