/*
 * Two heading sizes; HeadingPanel uses the header-style label for H1.
 */
package com.alvero.n.heading;

public enum HeadingLevel {
  H1,
  H2,
}
