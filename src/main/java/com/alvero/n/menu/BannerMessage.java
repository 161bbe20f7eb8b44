/*
 * Holds one immutable message for the license strip or alert: optional text, an optional link
 * label, and the listener that the link runs.
 */
package com.alvero.n.menu;

import com.alvero.util.Asserts;

import org.jetbrains.annotations.Nullable;

import java.awt.event.ActionListener;

final class BannerMessage {
  @Nullable public final String text;
  @Nullable public final String linkText;
  @Nullable public final ActionListener action;

  public BannerMessage(@Nullable String text,
                       @Nullable String linkText,
                       @Nullable ActionListener action) {
    // Either text or a link label must be present, and any link label needs an action; otherwise
    // Asserts.fail is reached.
    if (text == null && linkText == null)
      Asserts.fail();

    if (linkText != null && action == null)
      Asserts.fail();

    this.text = text;
    this.linkText = linkText;
    this.action = action;
  }
}
