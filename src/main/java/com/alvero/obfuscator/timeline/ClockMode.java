/*
 * Names the two clock modes, uptime and clock time; holds no logic.
 */
package com.alvero.obfuscator.timeline;

public enum ClockMode {
    UPTIME,
    CLOCK_TIME
}
