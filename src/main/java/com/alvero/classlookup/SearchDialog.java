/*
 * Undecorated dialog holding the lookup's title, the options panel, a hint line and the search
 * field. Field edits queue a refresh unless keyboardActive is set. Key and focus listeners turn
 * keys into navigation, selection or closing. moveSelection drives the result list without taking
 * focus from the field.
 */
package com.alvero.classlookup;

import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.StyledLabel;
import com.alvero.ui.SwingUtils;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

final class SearchDialog extends JDialog
{
  private final HintLabel titleLabel = new HintLabel();
  private final StyledLabel hintLabel = new StyledLabel();

  final JTextField searchField;
  final LookupPopup popup;

  /**
   * Set by the key listener and RefreshAction while they run, so text changes made during that
   * time do not queue a refresh.
   */
  boolean keyboardActive;

  public SearchDialog(final LookupPopup p, final Frame frame)
  {
    super(frame);
    searchField = SwingUtils.createTextField(30);
    popup = p;
    searchField.addFocusListener(new SearchFocusListener(this, p));
    searchField.addKeyListener(new SearchKeyListener(this, p));
    SwingUtils.onTextChanged(searchField, () -> {
        if (!keyboardActive)
          popup.scheduleRefresh();
    });
    setUndecorated(true);
    final JPanel contentPane = (JPanel) getContentPane();
    contentPane.setLayout(new GridBagLayout());
    // Grid rows: 0 title, 1 options panel added later by addResultsPanel, 2 hint and wildcard
    // note, 3 search field.
    final GridBagConstraints titleConstraints = new LayoutConstraints(
      0, 0, 2, 1, 1.0, 0.0, Anchor.CENTER, Fill.HORIZONTAL, new Insets(0, 0, 3, 0));
    titleConstraints.ipadx = 2;
    titleConstraints.ipady = 2;
    contentPane.add(titleLabel, titleConstraints);
    contentPane.add(hintLabel, new LayoutConstraints(
      0, 2, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 5, 3, 5)));
    contentPane.add(new JLabel("(\"*\" wildcard accepted)"),
      new LayoutConstraints(1, 2, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 3, 2)));
    contentPane.add(searchField, new LayoutConstraints(
      0, 3, 2, 1, 1.0, 0.0, Anchor.CENTER, Fill.HORIZONTAL, new Insets(0, 5, 0, 5)));
    contentPane.setBorder(UIManager.getBorder("PopupMenu.border"));
  }

  /**
   * Fills grid row 1, between the title and the hint; LookupPopup allows only one call.
   */
  public void addResultsPanel(final JPanel panel)
  {
    getContentPane().add(panel, new LayoutConstraints(
      0, 1, 2, 1, 1.0, 0.0, Anchor.CENTER, Fill.HORIZONTAL, new Insets(0, 5, 0, 5)));
  }

  @Override
  public void setTitle(final String title)
  {
    titleLabel.setText(title);
  }

  void setHint(final String hint)
  {
    hintLabel.setText(hint);
  }

  void moveSelection(final int delta)
  {
    final JList resultList = popup.resultsWindow.getResultList();
    final ResultListModel model = (ResultListModel) resultList.getModel();
    // The new index is clamped to the list; for example, nothing selected (-1) plus 1 gives 0, and
    // with 5 rows, 4 plus 1 stays at 4.
    final int newIndex = Math.min(Math.max(resultList.getSelectedIndex() + delta, 0), model.getSize() - 1);
    resultList.setSelectedIndex(newIndex);
    // keep the neighbouring rows visible too
    final Rectangle cellBounds =
      resultList.getCellBounds(Math.max(newIndex - 1, 0), Math.min(newIndex + 1, model.getSize() - 1));
    if (cellBounds != null)
      resultList.scrollRectToVisible(cellBounds);
  }

  @Override
  public void setVisible(final boolean b)
  {
    if (b) {
      // Packs and centres each time the dialog is shown, so the layout includes the extra panel
      // added before setSource.
      pack();
      SwingUtils.centerOver(getOwner(), this);
      searchField.requestFocus();
    }
    super.setVisible(b);
  }

  public String getSearchText()
  {
    // Leading and trailing spaces are trimmed, so "  foo " is searched as "foo".
    final String s = searchField.getText().trim();
    if (s == null)
      throw new IllegalStateException("Method must not return null");
    return s;
  }
}
