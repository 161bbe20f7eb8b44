/*
 * States of LogParser.parseEvent: between events, awaiting a field name, and awaiting its value.
 */
package com.alvero.youmonitor.log;

enum ParseState {
    LOG,
    KEY,
    VALUE
}
