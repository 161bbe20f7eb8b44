/*
 * Two states: something has been loaded, or it has not yet.
 */
package com.alvero.youmonitor.log;

enum LoadState {
    NOT_LOADED,
    LOADED
}
