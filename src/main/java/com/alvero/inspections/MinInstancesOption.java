/*
 * Number option for the minimum instance count a class needs before its fields are reported;
 * values below 2 are refused.
 */
package com.alvero.inspections;

import com.alvero.n.inspection_view.NumberOption;

class MinInstancesOption extends NumberOption {
  final NullFieldsInspection inspection7;

  MinInstancesOption(NullFieldsInspection inspection, String title, int value, String hint, String contextName) {
    super(inspection, title, value, hint, contextName);
    inspection7 = inspection;
  }

  @Override
  protected String checkValue(int value) {
    // A returned string is the error text; null accepts the value.
    if (value < 2) return "The instance count must be 2 or bigger";
    return null;
  }
}
