/*
 * Number option for the minimum dictionary size. checkValue returns an error text for values below
 * 5 and null, meaning accepted, otherwise.
 */
package com.alvero.inspections;

import com.alvero.n.inspection_view.NumberOption;

class MinSizeOption2 extends NumberOption {

    final DictionaryHashCodeInspection inspection;

    MinSizeOption2(DictionaryHashCodeInspection inspection, String s, int i, String s1, String s2) {
        super(inspection, s, i, s1, s2);
        this.inspection = inspection;
    }

    @Override
    protected String checkValue(int i) {
        return i < 5?"The value must be 5 or bigger":null;
    }
}
