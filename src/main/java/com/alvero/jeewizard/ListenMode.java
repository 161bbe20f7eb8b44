/*
 * Agent socket binding modes: all interfaces, one given address, localhost.
 */
package com.alvero.jeewizard;

enum ListenMode {
    ALL,
    CUSTOM,
    LOCAL;
}
