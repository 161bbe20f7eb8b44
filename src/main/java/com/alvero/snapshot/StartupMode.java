/*
 * Values returned by SnapshotHeader.getStartupMode, with UNKNOWN when neither startup bit is set.
 */
package com.alvero.snapshot;

public enum StartupMode {
    ATTACHED,
    LOADED_ON_START,
    UNKNOWN;
}
