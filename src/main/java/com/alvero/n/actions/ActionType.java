/*
 * Kinds of ActionItem: isPressed allows only PLAIN, isChecked only CHECK or RADIO.
 */
package com.alvero.n.actions;

public enum ActionType {
  PLAIN,
  CHECK,
  RADIO,
  SEPARATOR,
}
