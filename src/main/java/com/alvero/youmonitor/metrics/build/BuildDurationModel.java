/*
 * Empty trend config used by the build duration trend.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.youmonitor.metrics2.TrendConfig;

public class BuildDurationModel extends TrendConfig { }
