/*
 * Content provider for CalleesListView that returns the view's help hint and a fixed "Calculate
 * callees" label.
 */
package com.alvero.views;

import com.alvero.ui.HelpHint;

class CalleesContentProvider implements ViewContentProvider {
  final CalleesListView view;

  public CalleesContentProvider(final CalleesListView view) {
    this.view = view;
  }

  public HelpHint getSource() {
    return view.source;
  }

  public String getLabel() {
    return "Calculate callees";
  }
}
