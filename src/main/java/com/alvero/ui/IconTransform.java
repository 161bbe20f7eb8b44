/*
 * Maps an icon to a new icon; TransformedIcon chains these in order.
 */
package com.alvero.ui;

import javax.swing.Icon;

public interface IconTransform {

  Icon transform(Icon baseIcon);
}
