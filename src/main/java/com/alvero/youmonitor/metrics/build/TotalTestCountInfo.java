package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.metrics2.TrendConfig;

/**
 * Metadata class for the total test count metric
 */
public final class TotalTestCountInfo extends TrendConfig {}
