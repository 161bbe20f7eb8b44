/*
 * Empty type; StackEntry accepts one as an ignored constructor argument.
 */
package com.alvero.youmonitor.log;

class LogMarker {
}
