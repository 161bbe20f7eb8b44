/*
 * Help hint and label that AbstractView.getProvider may return for a view.
 */
package com.alvero.views;

import com.alvero.ui.HelpHint;

public interface ViewContentProvider {
  HelpHint getSource();

  String getLabel();
}
