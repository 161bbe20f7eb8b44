/*
 * A ColorUIResource whose red, green and blue all equal one value.
 */
package com.alvero.ui.laf;

import javax.swing.plaf.ColorUIResource;

final class GrayColor extends ColorUIResource {

    GrayColor(int gray) {
        super(gray, gray, gray);
    }
}
