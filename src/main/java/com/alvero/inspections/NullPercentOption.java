/*
 * Number option for the minimum share of null values, in percent, that a field needs to be
 * reported. Only values from 0 to 100 inclusive are accepted.
 */
package com.alvero.inspections;

import com.alvero.n.inspection_view.NumberOption;

class NullPercentOption extends NumberOption {
  final NullFieldsInspection inspection6;

  NullPercentOption(NullFieldsInspection inspection, String title, int value, String hint, String contextName) {
    super(inspection, title, value, hint, contextName);
    inspection6 = inspection;
  }

  @Override
  protected String checkValue(int value) {
    if (value < 0) return "The percents must be 0 or bigger";
    if (value > 100) return "The percents must not be bigger than 100";
    return null;
  } // checkValue(...)
}
