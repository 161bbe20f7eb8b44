/*
 * Shows the selected build in the content column: a subtitle link that opens the build, and a
 * holder whose details panel is replaced on every `setBuild`. When no build is selected, the
 * holder shows a placeholder and every link is disabled. The Previous/Next links and the
 * Left/Right arrow keys do not change the selection here. They ask the owning view to select the
 * neighbouring build, and the view then calls `setBuild` back.
 */
package com.alvero.youmonitor.n.builds;

import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.Fonts;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.Hyperlink;
import com.alvero.ui.Spacing;
import com.alvero.youmonitor.dashboard.DashboardPanel2;
import com.alvero.youmonitor.dashboard.TimelineModel;
import com.alvero.youmonitor.internal.PathResolver;
import com.alvero.youmonitor.log.Build;
import com.alvero.youmonitor.repository.Repository;
import com.alvero.youmonitor.repository.ServerRepository;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class BuildPanel extends JPanel {
  private final BuildsView owner;
  private final TimelineModel buildList;
  private final Repository buildSource;
  /**
   * Package-visible so that the chart listeners in `BuildDetails` can open the same dashboard.
   */
  final Function<Build, DashboardPanel2> viewFactory;
  private Build selectedBuild;
  private final Hyperlink openButton;
  private final JComponent detailsHolder;
  /**
   * The panel currently in `detailsHolder`. It is kept so that the next update can remove it
   * first.
   */
  private JComponent currentDetails;
  final Hyperlink previousButton;
  final Hyperlink nextButton;

  public BuildPanel(
      final BuildsView owner,
      final TimelineModel buildList,
      final Repository buildSource,
      final Function<Build, DashboardPanel2> viewFactory) {
    super(new GridBagLayout());

    if (owner == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (buildList == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (buildSource == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (viewFactory == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }

    this.owner = owner;
    this.buildList = buildList;
    this.buildSource = buildSource;
    this.viewFactory = viewFactory;

    // Passes the selected build to the view factory. Clicks do nothing while no build is selected.
    openButton = new Hyperlink("", e -> {
      if (selectedBuild != null) {
        viewFactory.apply(selectedBuild);
      }
    });
    openButton.setFont(Fonts.getSubtitleFont());
    final FormBuilder header = new FormBuilder();
    header.addFixed(openButton)
        .setAnchor(Anchor.CENTER);

    final ActionListener selectPrevious = e -> selectRelative(-1);
    previousButton = new Hyperlink("\u2190 Previous", selectPrevious);
    // WHEN_IN_FOCUSED_WINDOW makes the arrow keys work anywhere in the window, not only when the
    // link has focus.
    previousButton.registerKeyboardAction(
        selectPrevious,
        KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0),
        JComponent.WHEN_IN_FOCUSED_WINDOW);
    final ActionListener selectNext = e -> selectRelative(1);
    nextButton = new Hyperlink("Next \u2192", selectNext);
    nextButton.registerKeyboardAction(
        selectNext,
        KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0),
        JComponent.WHEN_IN_FOCUSED_WINDOW);

    detailsHolder = new JPanel(new BorderLayout());
    header.addVerticalRowSpanning(detailsHolder)
        .setFill(Fill.BOTH)
        .insets.top = Spacing.toPixels(1.0);

    header.addCellsTo(this);
  }

  /**
   * Called from `BuildsView.selectBuild`. A null build shows the placeholder panel.
   */
  public void setBuild(final Build build) {
    selectedBuild = build;
    updateDetails();
  }

  /**
   * Rebuilds the details from scratch on each call. The old panel is removed first so that only
   * one panel ever sits in the holder's center.
   */
  private void updateDetails() {
    if (currentDetails != null) {
      detailsHolder.remove(currentDetails);
    }

    if (selectedBuild == null) {
      openButton.setText("Build");
      openButton.setEnabled(false);
      currentDetails = new NoBuildsPanel(this, null).createPanel();
      detailsHolder.add(currentDetails, BorderLayout.CENTER);
      nextButton.setEnabled(false);
      previousButton.setEnabled(false);
    } else {
      openButton.setText(selectedBuild.getDisplayName());
      openButton.setEnabled(true);
      currentDetails = new BuildDetails(this, selectedBuild).buildPanel();
      detailsHolder.add(currentDetails, BorderLayout.CENTER);
      // Compares by identity against the model's ends. With builds [1, 2, 3] and build 3 selected,
      // Previous is enabled and Next is disabled.
      previousButton.setEnabled(selectedBuild != buildList.getFirst());
      nextButton.setEnabled(selectedBuild != buildList.getLast());
    }

    // After the children change, revalidate and repaint are needed so the new panel is laid out
    // and drawn.
    detailsHolder.revalidate();
    detailsHolder.repaint();
  }

  /**
   * Resolves the selected build's path against the server URL. The URL is used only for a
   * `ServerRepository`; otherwise null is passed. Returns null when there is no build or the build
   * has no info.
   */
  private String resolveBuildUrl() {
    final PathResolver locator = selectedBuild == null ? null : selectedBuild.getInfo();
    if (locator == null) {
      return null;
    }

    final String serverUrl;
    if (buildSource instanceof ServerRepository) {
      serverUrl = ((ServerRepository) buildSource).getServerConfig().getUrl();
    } else {
      serverUrl = null;
    }

    return locator.resolvePath(serverUrl);
  }

  /**
   * Finds the current build by name in the model and moves by `offset`. For example, index 0 with
   * offset -1 gives -1, which is out of range, so nothing happens.
   */
  private void selectRelative(final int offset) {
    if (selectedBuild == null) {
      return;
    }

    final int asIndex = buildList.indexOf(selectedBuild.getName());
    final int rawTarget = asIndex + offset;
    if (rawTarget < 0 || rawTarget >= buildList.size()) {
      return;
    }

    owner.selectBuild(buildList.getItem(rawTarget));
  }

}
