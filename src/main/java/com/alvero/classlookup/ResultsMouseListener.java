/*
 * Double-clicking a result row closes the lookup and passes the selected entry to the listener.
 */
package com.alvero.classlookup;

import com.alvero.ui.ClickDispatcher;

import java.awt.event.MouseEvent;

class ResultsMouseListener extends ClickDispatcher
{
  final LookupPopup popup;
  final ResultsWindow window;

  public ResultsMouseListener(final ResultsWindow window, final LookupPopup popup)
  {
    this.window = window;
    this.popup = popup;
  }

  @Override
  public void onLeftClick(final MouseEvent e)
  {
    if (e == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    if (e.getClickCount() == 2) {
      Object selectedEntry = window.resultList.getSelectedValue();
      // Read before close, because close sets the listener to null.
      LookupListener listener = window.popup.selectionListener;
      window.popup.close();
      // A double-click that leaves nothing selected just closes the popup.
      if (selectedEntry != null)
        listener.lookupElementSelected(window.popup.owner, selectedEntry);
    }
  }
}
