/*
 * Runs one lookup refresh when the debounce timer fires. It searches with the current text,
 * refills the list model and sizes the results window so it sits directly below the search dialog.
 * It then restores or picks a selection and shows the window. keyboardActive stays set for the
 * whole run, so text changes made meanwhile do not queue another refresh.
 */
package com.alvero.classlookup;

import com.alvero.ui.SwingUtil;
import com.alvero.n.menu.MainFrameManager;
import com.alvero.util.Asserts;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Matcher;

import javax.swing.JList;
import javax.swing.JScrollPane;

final class RefreshAction implements ActionListener
{
  final LookupPopup popup;

  RefreshAction(final LookupPopup lookupPopup)
  {
    popup = lookupPopup;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Cleared first, so Enter pressed after this point uses the refreshed list instead of
    // searching again.
    popup.pendingUpdate = false;
    popup.searchDialog.keyboardActive = true;
    try {
      String searchText = popup.searchDialog.getSearchText();
      // Empty text, or text that is only whitespace because getSearchText trims, hides the window
      // instead of searching.
      if (searchText.isEmpty()) {
        popup.resultsWindow.resultList.clearSelection();
        popup.resultsWindow.setVisible(false);
        return;
      }

      Matcher wildcardMatcher = LookupPopup.wildcardMatcher(searchText);
      Object[] searchResultsArray = popup.source.search(wildcardMatcher, searchText, popup.owner);
      Asserts.arrayFilled(searchResultsArray);
      if (searchResultsArray.length == 0) {
        popup.resultsWindow.resultList.clearSelection();
        popup.resultsWindow.setVisible(false);
        return;
      }
      JList listComponent = popup.resultsWindow.getResultList();
      // Read before the model is cleared, because clearing removes the rows the selection points
      // to.
      Object prevSelected = listComponent.getSelectedValue(); // returns one selected value or null

      ResultListModel model = (ResultListModel) listComponent.getModel();
      model.clearItems();
      model.addItems(searchResultsArray);

      Container scrollPane = SwingUtil.getAncestor(JScrollPane.class, listComponent);
      if (scrollPane == null) {
        Asserts.fail();
      }

      // The width comes from the scroll pane; the height comes from the list plus the pane's top
      // and bottom insets, so every row fits when there is room.
      Dimension scrollPaneSize = scrollPane.getPreferredSize();
      Dimension listComponentSize = popup.resultsWindow.getResultList().getPreferredSize();
      Insets scrollPaneInsets = scrollPane.getInsets();
      listComponentSize.height += scrollPaneInsets.top + scrollPaneInsets.bottom;

      Dimension scrollPanelPreferredSize = new Dimension(scrollPaneSize.width, listComponentSize.height);

      Rectangle screenRect = MainFrameManager.getInstance().getScreenBounds();
      // Width is at least the dialog width and stops 10 px before the screen's right edge; for
      // example, a screen width of 1920 and a dialog at x 1500 cap it at 410.
      scrollPanelPreferredSize.width = Math.max(scrollPanelPreferredSize.width, popup.searchDialog.getWidth());
      scrollPanelPreferredSize.width =
        Math.min(scrollPanelPreferredSize.width, screenRect.x + screenRect.width - popup.searchDialog.getX() - 10);
      // Height is capped at 200 px and also at the space below the dialog minus 10; a 500 px list
      // therefore gives 200.
      scrollPanelPreferredSize.height = Math.min(scrollPanelPreferredSize.height, 200);
      scrollPanelPreferredSize.height =
        Math.min(scrollPanelPreferredSize.height, screenRect.y + screenRect.height - popup.searchDialog.getY() -
          popup.searchDialog.getHeight() - 10);
      popup.resultsWindow.setBounds(popup.searchDialog.getX(), popup.searchDialog.getY() + popup.searchDialog.getHeight(),
        scrollPanelPreferredSize.width, scrollPanelPreferredSize.height);

      popup.resultsWindow.validate();

      // --- restoring the selection
      int selectedIndex = 0;
      // Index 0 is the fallback in each branch, and it always exists because an empty result
      // returned earlier.
      if (popup.selectFirstMatch) {
        // resets the flag, the first matching entry should be selected
        popup.selectFirstMatch = false;

        // select the first accepted item in the filter list
        for (int i = 0; i < searchResultsArray.length; i++) {
          Object item = searchResultsArray[i];
          if (popup.source.accept(item)) {
            selectedIndex = i;
            break;
          }
        }
      }
      else if (prevSelected != null && model.indexOfItem(prevSelected) != -1) {
        selectedIndex = model.indexOfItem(prevSelected);
      }
      Object selectedItem = model.getElementAt(selectedIndex);
      listComponent.setSelectedValue(selectedItem, true); // scroll
      // --- restoring the selection

      popup.resultsWindow.setVisible(true);
    } finally {
      // Reset in finally so an exception in the search does not leave text changes ignored.
      popup.searchDialog.keyboardActive = false;
    }
  }
}
