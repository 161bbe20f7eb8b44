/*
 * Builds the placeholder shown when no build is selected: a centered caption and a line of
 * instructions, with a spacer below. The public constructor takes a marker tag it ignores, and
 * `BuildPanel` passes null for it.
 */
package com.alvero.youmonitor.n.builds;

import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtils;

import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class NoBuildsPanel {
  final BuildPanel owner;

  private NoBuildsPanel(final BuildPanel owner) {
    this.owner = owner;
  }

  public final JComponent createPanel() {
    final JPanel result = new JPanel(new GridBagLayout());

    final FormBuilder fb = new FormBuilder();
    fb.addRowSpanning(SwingUtils.createCaptionLabel("No builds so far"))
        .setAnchor(Anchor.CENTER);

    fb.addRowSpanning(new JLabel("Follow the instructions to start build and inspect results."))
        .setAnchor(Anchor.CENTER)
        .insets.top = Spacing.toPixels(1.0);
    fb.addRowSpacer()
        .insets.bottom = Spacing.toPixels(1.5);

    // Weights 1.0/1.0 with fill BOTH let the form fill the details holder, so the anchored labels
    // appear centered in it.
    result.add(fb.createPanel(), new LayoutConstraints(
        0,
        0,
        1,
        1,
        1.0,
        1.0,
        Anchor.CENTER,
        Fill.BOTH));

    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return result;
  }

  public NoBuildsPanel(final BuildPanel owner, final PanelConstructorTag tag) {
    this(owner);
  }

}
