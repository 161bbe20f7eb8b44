/*
 * A number option for the minimum back-reference count. checkValue returns an error message for
 * values under 2 and returns null to accept 2 or more.
 */
package com.alvero.inspections;

import com.alvero.n.inspection_view.NumberOption;

class HighlyReferencedThresholdOption extends NumberOption {
  final HighlyReferencedInspection inspection;

  HighlyReferencedThresholdOption(HighlyReferencedInspection inspection, String prefix, int value, String suffix, String key) {
    super(inspection, prefix, value, suffix, key);
    this.inspection = inspection;
  }

  @Override
  protected String checkValue(int value) {
    // For example, 1 is rejected with this message, while 2 passes.
    if (value < 2)
      return "The value must be 2 or bigger";
    return null;
  }

}
