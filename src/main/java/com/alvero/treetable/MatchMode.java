/*
 * Two constants, TEXT and VALUE, naming match modes; they carry no data or behaviour.
 */
package com.alvero.treetable;

public enum MatchMode {
    TEXT,

    VALUE
}
