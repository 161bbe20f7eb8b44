/*
 * Validates the minimum map size. Any value below 5 is rejected with a message and null means
 * accepted, so DistributionChunks never receives a size under 5.
 */
package com.alvero.inspections;

import com.alvero.n.inspection_view.NumberOption;

class MinSizeOption extends NumberOption {
    final HashMapDistributionInspection owner;

    MinSizeOption(final HashMapDistributionInspection owner, final String prefix, final int defaultValue, final String suffix, final String key) {
        super(owner, prefix, defaultValue, suffix, key);
        this.owner = owner;
    }

    @Override
    protected String checkValue(final int i) {
        if (i < 5) {
            return "The value must be 5 or bigger";
        }
        return null;
    }
}
