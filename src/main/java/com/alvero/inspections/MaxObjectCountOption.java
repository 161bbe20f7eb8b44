package com.alvero.inspections;

import com.alvero.n.inspection_view.NumberOption;

/**
 * Number option for how many deepest objects are listed.
 */
class MaxObjectCountOption extends NumberOption {

    final DeepestObjectsInspection owner;

    /**
     * @param owner        a {@link DeepestObjectsInspection} object.
     * @param prefix       a {@link String} object.
     * @param defaultValue a int.
     * @param suffix       a {@link String} object.
     * @param key          a {@link String} object.
     */
    MaxObjectCountOption(DeepestObjectsInspection owner, String prefix, int defaultValue,
                         String suffix, String key) {
        super(owner, prefix, defaultValue, suffix, key);
        this.owner = owner;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String checkValue(int value) {
        // Returns an error message for values below 1. Returns null when the value is accepted.
        return value < 1 ? "The value must be 1 or bigger" : null;
    }

}
