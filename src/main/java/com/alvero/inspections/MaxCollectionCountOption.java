/*
 * Numeric option for how many collections of each class the collection-overhead inspection lists.
 */
package com.alvero.inspections;

import com.alvero.n.inspection_view.NumberOption;

class MaxCollectionCountOption extends NumberOption {
  MaxCollectionCountOption(CollectionOverheadInspection w, String prefix, int value, String postfix,
      String id) {
    super(w, prefix, value, postfix, id);
    this.owner = w;
  }

  /**
   * Values below 1 are rejected with a message; null means the value is accepted.
   */
  @Override protected String checkValue(int value) {
    if (value < 1) {
      return "The value must be 1 or bigger";
    }
    return null;
  }

  final CollectionOverheadInspection owner;
}
