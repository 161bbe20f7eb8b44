/*
 * Named wrappers for the GridBagConstraints fill constants; code holds the matching AWT value.
 */
package com.alvero.ui;

import java.awt.GridBagConstraints;

public enum Fill {
    NONE(GridBagConstraints.NONE),
    HORIZONTAL(GridBagConstraints.HORIZONTAL),
    VERTICAL(GridBagConstraints.VERTICAL),
    BOTH(GridBagConstraints.BOTH);

    final int code;

    Fill(int code) {
        this.code = code;
    }
}
