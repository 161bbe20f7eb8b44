/*
 * Four call-tree layouts that select the renderer's icons and placeholders.
 */
package com.alvero.calltree;

public enum CallTreeMode {
  
  DIRECT_CALL,
  BACK_CALL,
  METHOD_LIST,
  METHOD_LIST_CALL_COUNTING;
  
}
