/*
 * Borderless window that shows the result list in a scroll pane under the search dialog.
 * RefreshAction sets its bounds and visibility, and its mouse listener handles double-click
 * selection.
 */
package com.alvero.classlookup;

import com.alvero.ui.scroll.ContentScrollPane;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.ListSelectionModel;

final class ResultsWindow extends JWindow
{
  final JList resultList;
  final LookupPopup popup;

  public ResultsWindow(final LookupPopup popup, final Frame frame)
  {
    super(frame);
    // Raw types let this list hold any LookupSource element type; RefreshAction and SearchDialog
    // cast its model back to ResultListModel.
    resultList = new JList(new ResultListModel());
    this.popup = popup;
    resultList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Without this the window would take focus, the search field would lose it, and
    // SearchFocusListener would close the whole lookup.
    setFocusableWindowState(false);
    final JPanel contentPane = (JPanel) getContentPane();
    contentPane.setLayout(new BorderLayout());
    contentPane.add(new ContentScrollPane(resultList), BorderLayout.CENTER);

    resultList.addMouseListener(new ResultsMouseListener(this, popup));
  }

  public JList getResultList()
  {
    return resultList;
  }
}
