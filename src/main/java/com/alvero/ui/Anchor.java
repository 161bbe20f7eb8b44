/*
 * Wraps GridBagConstraints anchor constants in an enum. value holds the raw int that layout code
 * in this package passes on to the constraints.
 */
package com.alvero.ui;

import java.awt.GridBagConstraints;

public enum Anchor {
  CENTER(GridBagConstraints.CENTER), // 10
  NORTH(GridBagConstraints.NORTH), // 11
  SOUTH(GridBagConstraints.SOUTH), // 15
  EAST(GridBagConstraints.EAST), // 13
  WEST(GridBagConstraints.WEST), // 17
  NORTHWEST(GridBagConstraints.NORTHWEST), // 18
  SOUTHWEST(GridBagConstraints.SOUTHWEST), // 16
  SOUTHEAST(GridBagConstraints.SOUTHEAST), // 14

  /** Starts on the visible baseline. */
  BASELINE(GridBagConstraints.BASELINE), // 256

  BASELINE_LEADING(GridBagConstraints.BASELINE_LEADING), // 512
  BASELINE_TRAILING(GridBagConstraints.BASELINE_TRAILING); // 768

  final int value;

  Anchor(int value) {
    this.value = value;
  }
}
