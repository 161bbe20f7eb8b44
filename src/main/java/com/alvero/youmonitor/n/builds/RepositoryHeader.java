/*
 * Builds the sidebar header: a "Repository:" label whose title is truncated to 40 spacing units,
 * with the full title as a tooltip when it was cut. A sync toolbar is added only for sources that
 * are not zip archives. The public constructor ignores its marker tag.
 */
package com.alvero.youmonitor.n.builds;

import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.Toolbar;
import com.alvero.n.tooltip.TooltipManager;
import com.alvero.ui.Anchor;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtils;
import com.alvero.youmonitor.log.ZipLogSource;

import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class RepositoryHeader {
  final BuildsView view;

  private RepositoryHeader(final BuildsView view) {
    this.view = view;
  }

  public final JComponent createPanel() {
    final FormBuilder result = new FormBuilder(Integer.MAX_VALUE);

    final JLabel repoName = SwingUtils.createLabel("");
    result.addFixed(repoName).setAnchor(Anchor.CENTER);
    final String repoTitle = view.repositorySource.getTitle();
    if (!(view.repositorySource.getSource() instanceof ZipLogSource)) {
      result.addFixed(createToolbar()).insets.left = Spacing.toPixels(0.5);
    }
    // The width is measured with the label's own font. The "Repository: " prefix is added
    // afterwards and does not count toward the 40 units.
    final String toPresent =
        SwingUtils.truncateEnd(repoTitle, Spacing.toPixels(40.0), repoName.getFontMetrics(repoName.getFont()));
    repoName.setText("Repository: " + toPresent);
    // If the texts differ, the title was truncated, so the tooltip shows it in full.
    if (!repoTitle.equals(toPresent)) {
      TooltipManager.getInstance().setTooltipText(repoName, repoTitle);
    }

    final JPanel panel = result.createPanel();
    if (panel == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return panel;
  }

  /**
   * A toolbar holding one sync action that points back to this header, through which it reaches
   * the view.
   */
  private JComponent createToolbar() {
    final ActionGroup actions = new ActionGroup(Collections.singletonList(new SyncAction(
        RepositoryHeader.this)));

    final Toolbar toolbar = new Toolbar(actions, 0);

    if (toolbar == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return toolbar;
  }

  public RepositoryHeader(final BuildsView view, final HeaderConstructorTag tag) {
    this(view);
  }

}
