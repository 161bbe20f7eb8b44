/*
 * Number option for the dictionary inspection's bucket-size threshold. checkValue returns an error
 * text for values below 1 and null to accept any other value.
 */
package com.alvero.inspections;

import com.alvero.n.inspection_view.NumberOption;

class BucketSizeThresholdOption extends NumberOption {

    final DictionaryHashCodeInspection inspection;

    BucketSizeThresholdOption(DictionaryHashCodeInspection inspection, String s, int i, String s1, String s2) {
        super(inspection, s, i, s1, s2);
        this.inspection = inspection;
    }

    @Override
    protected String checkValue(int i) {
        return i < 1?"The value must be 1 or bigger":null;
    }
}
