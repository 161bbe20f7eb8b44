/*
 * Lazy subclass behind LafTheme.getStateHolder; each compute call creates a new HeaderTheme.
 */
package com.alvero.ui.laf;

import com.alvero.util.Lazy;

import javax.annotation.Nonnull;

final class ThemeStateFactory extends Lazy<HeaderTheme> {
  public ThemeStateFactory() {}

  @Nonnull
  @Override
  protected HeaderTheme compute() {
    HeaderTheme result = new HeaderTheme();
    return result;
  }
}
