/*
 * Turns keys in the search field into lookup actions: Escape closes, arrows and paging move the
 * result selection, and Enter delivers a result. keyboardActive stays set while a key is handled,
 * so edits caused by the key do not queue a refresh.
 */
package com.alvero.classlookup;

import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.regex.Matcher;

import javax.swing.JList;

class SearchKeyListener extends KeyAdapter
{
  final LookupPopup popup;
  final SearchDialog dialog;

  SearchKeyListener(final SearchDialog dialog, final LookupPopup lookupPopup)
  {
    this.dialog = dialog;
    this.popup = lookupPopup;
  }

  @Override
  public void keyPressed(final KeyEvent e)
  {
    dialog.keyboardActive = true;
    try {
      if (KeyEvent.VK_ESCAPE == e.getKeyCode()) {
        dialog.popup.close();
      }
      else if (KeyEvent.VK_DOWN == e.getKeyCode()) {
        dialog.moveSelection(1);
      }
      else if (KeyEvent.VK_UP == e.getKeyCode()) {
        dialog.moveSelection(-1);
      }
      else if (KeyEvent.VK_PAGE_DOWN == e.getKeyCode()) {
        // page down
        final JList resultList = dialog.popup.resultsWindow.getResultList();
        final Rectangle visibleRect = resultList.getVisibleRect();
        // Points at the visible top plus two heights minus one; for example, y 0, height 100 and
        // 20 px rows reach y 199, row 9.
        visibleRect.y += visibleRect.height + visibleRect.height - 1;
        final int nextIndex = resultList.locationToIndex(visibleRect.getLocation());

        // The jump becomes a delta, so moveSelection applies the same clamping as the arrow keys.
        dialog.moveSelection(nextIndex - resultList.getSelectedIndex());
      }
      else if (KeyEvent.VK_PAGE_UP == e.getKeyCode()) {
        // page up
        final JList resultList = dialog.popup.resultsWindow.getResultList();
        final Rectangle visibleRect = resultList.getVisibleRect();
        // Mirrors page down: for example, y 400 and height 100 move the point to y 201, row 10.
        visibleRect.y -= visibleRect.height + visibleRect.height - 1;
        final int nextIndex = resultList.locationToIndex(visibleRect.getLocation());

        dialog.moveSelection(nextIndex - resultList.getSelectedIndex());
      }
      else if (KeyEvent.VK_ENTER == e.getKeyCode()) {
        final Object selectedValue = dialog.popup.resultsWindow.getResultList().getSelectedValue();
        // Read before close, because close sets the listener to null.
        final LookupListener listener = dialog.popup.selectionListener;
        dialog.popup.close();
        if (selectedValue != null) {
          listener.lookupElementSelected(dialog.popup.owner, selectedValue);
        }
        else if (dialog.popup.pendingUpdate) {
          // a refresh is still pending: search now and take the first result
          final String searchText = dialog.popup.searchDialog.getSearchText();
          final Matcher filterMatcher = LookupPopup.wildcardMatcher(searchText);
          final Object[] items = dialog.popup.source.search(filterMatcher, searchText, dialog.popup.owner);
          if (items.length > 0)
            listener.lookupElementSelected(dialog.popup.owner, items[0]);
        }
      }
    } finally {
      dialog.keyboardActive = false;
    }
  }
}
