/*
 * Validates the minimum largest count a map needs to be reported. Any value below 1 is rejected
 * with a message, and null means accepted.
 */
package com.alvero.inspections;

import com.alvero.n.inspection_view.NumberOption;

class MinMaxChunkSizeOption extends NumberOption {
    final HashMapDistributionInspection owner;

    MinMaxChunkSizeOption(final HashMapDistributionInspection owner, final String prefix, final int defaultValue, final String suffix, final String key) {
        super(owner, prefix, defaultValue, suffix, key);
        this.owner = owner;
    }

    @Override
    protected String checkValue(final int i) {
        if (i < 1) {
            return "The value must be 1 or bigger";
        }
        return null;
    }
}
