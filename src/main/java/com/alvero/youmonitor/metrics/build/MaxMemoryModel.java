/*
 * Empty trend config used by the max memory trend group.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.metrics2.TrendConfig;

public final class MaxMemoryModel extends TrendConfig { }
