/*
 * A number option for the minimum memory waste in bytes, defaulting to 1024 and stored under
 * "min-waste-bytes", with no trailing caption.
 */
package com.alvero.n.inspection_view;

public class MinWasteOption extends NumberOption {
    // Operations

    public MinWasteOption(InspectionPanel newInspection) {
        super(
            newInspection,
            "Minimum memory waste, bytes:",
            /*defaultValue=*/ 1024,
            /*right caption=*/ null,
            "min-waste-bytes"
        );
    }

    /**
     * Rejects values below 1. validateOptions shows the returned text and focuses the field.
     */
    @Override
    protected String checkValue(int possibleValue) {
        if (possibleValue < 1)
            return "The value must be 1 or bigger";
        else
            return null;
    }
}
