/*
 * First page of the repository wizard: the user picks a repository type from tiles, and a card
 * below describes that type. The constructor squares every tile in entries to one size, reading
 * the list just after ServerTilePanel has been built with this page. isSkipped preselects the type
 * stored in ServerConnector, or Jenkins, each time the page is shown. validate stores the
 * selection back, and precedes uses that stored type to route to the matching detail page.
 */
package com.alvero.youmonitor.remote.ui;

import com.alvero.actions.HelpAction;
import com.alvero.ui.Anchor;
import com.alvero.ui.BuildToolHelpTopics;
import com.alvero.ui.CardPanel;
import com.alvero.ui.Fonts;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.FormPanel2;
import com.alvero.ui.Hyperlink;
import com.alvero.ui.Spacing;
import com.alvero.ui.WizardPage;
import com.alvero.ui.laf.LafTheme;
import com.alvero.util.UnexpectedValueException;
import org.jetbrains.annotations.NotNull;

import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

import static com.alvero.youmonitor.remote.ui.RepositoryType.JENKINS;
import static com.alvero.youmonitor.remote.ui.RepositoryType.LOCAL_REPOSITORY;
import static com.alvero.youmonitor.remote.ui.RepositoryType.TEAMCITY;
import static com.alvero.youmonitor.remote.ui.RepositoryType.ALVERO_SERVER;

final class RepositoryTypePage implements WizardPage<ServerConnector> {
  private static final int padding = 4;
  static final int labelWidth = Spacing.toPixels(0.35);
  private static final int rowGap = 15;
  private static final int columnGap = 15;
  private static final int panelGap = 15;
  static final int unitGap = Spacing.toPixels(1.0);
  static final Font font = Fonts.getDefaultFont();
  private static final boolean multiline = false;

  private final JPanel panel;
  RepositoryType selectedType;
  final ArrayList<ServerTile> entries = new ArrayList<>();
  private final CardPanel cards = new CardPanel();

  public RepositoryTypePage() {
    FormBuilder form = new FormBuilder(1);

    form.addFixed(new ServerTilePanel(this)).setAnchor(Anchor.NORTH);
    {
      // The square side is the largest width or height of any tile; tiles of 90x70 and 80x100 both
      // become 100x100.
      int dim = 0;
      for (ServerTile tile : entries) {
        Dimension size = tile.panel.getPreferredSize();
        dim = Math.max(size.width, dim);
        dim = Math.max(size.height, dim);
      }
      // Give all tiles the same square size
      Dimension uniformSize = new Dimension(dim, dim);
      for (ServerTile tile : entries) {
        tile.panel.setPreferredSize(uniformSize);
      }
    }

    // One description card per enum constant, keyed by name(), the same key select passes to
    // showInstantly.
    for (RepositoryType t : RepositoryType.values()) {
      FormPanel2 form2 = new FormPanel2();
      if (t == LOCAL_REPOSITORY) {
        form2.addLabel("Repository on this machine.");
      } else if (t == JENKINS) {
        form2.addLabelRow("Repository on a Jenkins build server. To work with such repositories").
        addLabel("you need to have ").addLink(new Hyperlink("Jenkins plugin", null,
            e -> HelpAction.openHelp(BuildToolHelpTopics.jenkins))).addLabel(" installed and configured.");
      } else if (t == TEAMCITY) {
        form2.addLabelRow("Repository on a TeamCity build server. To work with such repositories").
            addLabel("you need to have ").addLink(new Hyperlink("TeamCity plugin", null,
                e -> HelpAction.openHelp(BuildToolHelpTopics.teamcity))).addLabel(" installed and configured.");
      } else if (t == ALVERO_SERVER) {
        form2.addLabel("Repository on a machine with ").
            addLink(new Hyperlink("repository sharing service", null, e -> { })).addLabel(".");
      }

      cards.addCard2(t.name(), form2);
    }
    form.addHorizontal(cards).setAnchor(Anchor.NORTHWEST).setInsets(Spacing.toPixels(2.0), 0, 0, 0);

    form.addRowSpacer();
    this.panel = form.createPanel();
  }


  public void select(@NotNull RepositoryType type) {
    for (ServerTile tile : entries) {
      // Only tiles whose type matches get the selected background and border; every other tile is
      // reset to the plain tile style.
      tile.panel.setBackground(tile.server == type ? LafTheme.TILE_STYLE.selectedBackground : LafTheme.TILE_STYLE.background);
      tile.panel.setBorder(tile.server == type ? LafTheme.TILE_STYLE.selectedBorder : LafTheme.TILE_STYLE.border);
    }
    selectedType = type;
    cards.showInstantly(selectedType.name());
  }

  @Override
  @NotNull
  public JComponent getComponent() {
    return panel;
  }

  @Override
  public boolean isSkipped(@NotNull ServerConnector data) {
    // A type stored by an earlier validate is restored when the user returns; on first entry
    // Jenkins is preselected, so selectedType is set before validate runs.
    if (data.serverType != null) {
      select(data.serverType);
    } else {
      select(RepositoryType.JENKINS);
    }
    return false;
  }

  @Override
  public String validate(@NotNull ServerConnector data, boolean onlyLocal) {
    // selectedType stays null only if select was never called, since select is its only writer.
    if (selectedType == null) return "Please choose repository type";
    // The stored type is what precedes routes on and what isSkipped restores later.
    data.serverType = selectedType;
    return null;
  }

  @Override
  public boolean precedes(@NotNull ServerConnector data, @NotNull WizardPage<ServerConnector> nextPage) {

    // Each type accepts exactly one page class as next; LOCAL_REPOSITORY accepts only
    // LocalRepositoryPage. A null type matches no branch and reaches the exception.
    if (data.serverType == LOCAL_REPOSITORY) {
      return nextPage instanceof LocalRepositoryPage;
    } else if (data.serverType == ALVERO_SERVER) {
      return nextPage instanceof RepositoryAddressPage;
    } else if (data.serverType == JENKINS) {
      return nextPage instanceof JenkinsPage;
    } else if (data.serverType == TEAMCITY) {
      return nextPage instanceof TeamCityPage;
    }

    throw new UnexpectedValueException(data.serverType);
  }
}
