/*
 * Chooses which items buildExpandMenu places before a group's actions.
 */
package com.alvero.actions;

public enum ExpandMode {
  NO_EXPAND_FOR_A_LIST,
  EXPAND_SELECTED,
  EXPAND_SELECTED_5_LEVELS_ONLY,
  EXPAND_COLLAPSE_ALL
}
