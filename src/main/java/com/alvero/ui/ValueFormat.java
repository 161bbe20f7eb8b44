/*
 * Selects how ValueBar turns its long value into text, or hides it.
 */
package com.alvero.ui;

public enum ValueFormat {
  VALUE_AS_IS,
  MS_TO_SEC_0,
  MS_TO_SEC_000,
  DIVIDE_BY_10_0,
  HIDE_VALUE,
}
