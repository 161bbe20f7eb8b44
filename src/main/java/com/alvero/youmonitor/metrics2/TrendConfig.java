/*
 * Stateless base type; TrendFactory chooses a trend from a config's runtime subtype.
 */
package com.alvero.youmonitor.metrics2;

public class TrendConfig {
}
