/*
 * Kinds that a metric reports; AverageMetric uses AVERAGE, and ProfileMetric defaults to OTHER.
 */
package com.alvero.snapshot;

public enum ValueKind {
    CPU_INVOCATION_COUNT,
    OWN_WEIGHT,
    AVERAGE,
    OTHER;

}
