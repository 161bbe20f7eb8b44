/*
 * A number option for the minimum array length, stored under "min-array-length", that accepts only
 * values of 1 or more.
 */
package com.alvero.n.inspection_view;

import com.alvero.util.Asserts;

public class MinArrayLengthOption extends NumberOption {
    // Operations

    public MinArrayLengthOption(InspectionPanel newInspection, int defaultValue) {
        super(
            newInspection,
            "Show arrays with at least ",
            defaultValue,
            " elements",
            "min-array-length"
        );
        // The default must be positive. The check comes after super() because Java requires the
        // superclass constructor call first.
        if (defaultValue <= 0) Asserts.fail();
    }

    /**
     * For example, 0 returns the error text, which validateOptions reports, while 1 returns null
     * and passes.
     */
    @Override
    protected String checkValue(int possibleValue) {
        if (possibleValue < 1)
            return "The value must be 1 or bigger";
        else
            return null;
    }
}
