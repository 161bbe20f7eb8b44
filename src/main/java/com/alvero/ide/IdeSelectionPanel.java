/*
 * Wizard page that shows one square tile per supported IDE in a single row and keeps the chosen
 * IDE kind. Tiles report clicks to setSelectedIde, which restyles all tiles and records the kind.
 * validate then writes that kind into the shared ActionRequest and picks the matching installer,
 * or returns an error text when nothing was chosen. isSkipped reapplies any kind already stored in
 * the request and never skips the page.
 */
package com.alvero.ide;

import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.Fonts;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.Spacing;
import com.alvero.ui.WizardPage;
import com.alvero.ui.laf.LafTheme;
import com.alvero.util.UnexpectedValueException;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

abstract class IdeSelectionPanel implements WizardPage {

  /**
   * Pixel gap placed to the left of each tile except the first.
   */
  private static final int BUTTON_GAP = Spacing.toPixels(0.35);
  private static final int ICON_MARGIN = 15;
  private static final int TEXT_MARGIN = 15;
  private static final int FRAME_MARGIN = 15;

  static final int ZERO_GAP = Spacing.toPixels(0.0);
  static final int FULL_GAP = Spacing.toPixels(1.0);

  static final Font LABEL_FONT = Fonts.getDefaultFont();
  static final Font DETAIL_FONT = Fonts.getItalicFont();

  private static final String EMPTY_TEXT = "";

  private static final boolean VERBOSE = false;

  private final JPanel myRootPanel;
  /**
   * Field initializers run before the constructor body, so all five tiles exist when the layout
   * loop reads them; the tiles appear left to right in this order.
   */
  private final IdeButton[] myIdeButtons = new IdeButton[] {new IdeButton(IdeSelectionPanel.this, IdeKind.ECLIPSE),
      new IdeButton(IdeSelectionPanel.this, IdeKind.IDEA), new IdeButton(IdeSelectionPanel.this, IdeKind.JDEVELOPER),
      new IdeButton(IdeSelectionPanel.this, IdeKind.MYECLIPSE), new IdeButton(IdeSelectionPanel.this, IdeKind.NETBEANS)};
  IdeKind mySelectedIde;

  public IdeSelectionPanel() {
    myRootPanel = new JPanel(new GridBagLayout());

    // all buttons become squares with the side of the largest preferred dimension
    int buttonSide = 0;
    final JPanel buttonPanel = new JPanel(new GridBagLayout());
    for (int i = 0; i < myIdeButtons.length; i++) {
      final IdeButton button = myIdeButtons[i];
      // The first tile gets no left inset so the row starts flush.
      int gap = i == 0 ? 0 : BUTTON_GAP;
      buttonPanel.add(button.button, new LayoutConstraints(i, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.NONE, new Insets(0, gap, 0, 0)));
      // Sizes are read before any preferred size is forced, so they reflect each tile's content;
      // for example, tiles of 90x120 and 110x100 give a side of 120.
      final Dimension preferredSize = button.button.getPreferredSize();
      buttonSide = Math.max(preferredSize.width, buttonSide);
      buttonSide = Math.max(preferredSize.height, buttonSide);
    }
    myRootPanel.add(buttonPanel, new LayoutConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.NORTH, Fill.NONE));

    final Dimension buttonSize = new Dimension(buttonSide, buttonSide);
    // The common size is set only after the loop because the largest side is known only once every
    // tile has been measured.
    for (IdeButton btn : myIdeButtons) {
      btn.button.setPreferredSize(buttonSize);
    }
  }

  public void setSelectedIde(IdeKind k) {
    if (k == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    for (IdeButton btn : myIdeButtons) {
      // Every tile is restyled, so the previously selected tile returns to normal colors.
      btn.button.setBackground((btn.ide == k) ? LafTheme.TILE.selectedBackground : LafTheme.TILE.normalBackground);
      btn.button.setBorder((btn.ide == k) ? LafTheme.TILE.selectedBorder : LafTheme.TILE.normalBorder);
    }
    // The hover handler compares against this field to avoid overwriting the selected look.
    mySelectedIde = k;
  }

  @Override
  public JComponent getComponent() {
    JPanel r = myRootPanel;
    if (r == null)
      throw new IllegalStateException("Method must not return null");
    return r;
  }

  public boolean restoreSelection(final ActionRequest request) {
    if (request == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (request.ide != null) {
      setSelectedIde(request.ide);
    }

    // This is always false, so isSkipped never skips this page.
    final boolean savePrevious = false;
    return savePrevious;
  }

  public String prepareIntegration(final ActionRequest request, final boolean signalToStep) {
    if (request == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    // A null return means the page is valid; this text is returned only when no tile was chosen.
    if (mySelectedIde == null) {
      return "Please choose IDE to integrate with";
    }

    final String error = null;
    request.ide = mySelectedIde;
    // Each IDE kind maps to one installer, with MYECLIPSE using ServiceIde and IDEA using
    // DirectoryIntegration; a new instance is made on each validation, and an unlisted kind throws
    // UnexpectedValueException.
    switch (request.ide) {
      case ECLIPSE:
        request.installer = new StandaloneIde();
        break;
      case IDEA:
        request.installer = new DirectoryIntegration();
        break;
      case JDEVELOPER:
        request.installer = new JDeveloperIntegration();
        break;
      case MYECLIPSE:
        request.installer = new ServiceIde();
        break;
      case NETBEANS:
        request.installer = new NetBeansInstaller();
        break;
      default:
        throw new UnexpectedValueException(request.ide);
    }
    return error;
  }

  @Override
  public String validate(Object request, boolean signaling) {
    if (request == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    return prepareIntegration((ActionRequest) request, signaling);
  }

  @Override
  public boolean isSkipped(final Object request) {
    if (request == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    return restoreSelection((ActionRequest) request);
  }
}
