/*
 * An integer option for the sparse-arrays inspection whose checkValue rejects anything below 1
 * with a message and accepts every other value by returning null.
 */
package com.alvero.inspections;

import com.alvero.n.inspection_view.NumberOption;

class MinRatioOption extends NumberOption {
  final SparseArraysInspection owner;

  MinRatioOption(SparseArraysInspection owner, String name, int initialValue, String units, String key) {
    super(owner, name, initialValue, units, key);
    this.owner = owner;
  }

  @Override
  protected String checkValue(int value) {
    if (value < 1) {
      return "The value must be 1 or bigger";
    }
    return null;
  }
}
