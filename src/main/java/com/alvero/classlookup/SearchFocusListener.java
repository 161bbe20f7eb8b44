/*
 * Closes the whole lookup when the search field loses focus, for example when the user clicks
 * another window.
 */
package com.alvero.classlookup;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class SearchFocusListener extends FocusAdapter
{
  final LookupPopup popup;
  final SearchDialog dialog;

  SearchFocusListener(final SearchDialog dialog, final LookupPopup popup)
  {
    this.dialog = dialog;
    this.popup = popup;
  }

  @Override
  public void focusLost(final FocusEvent e)
  {
    // Closes through the dialog's popup, the same instance as this listener's popup field.
    dialog.popup.close();
  }
}
