package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.metrics2.TrendConfig;

/**
 * Metadata class for the TotalTestDurationMetric class
 */
public final class TotalTestDurationInfo extends TrendConfig {}
