/*
 * Selectable sidebar entry with a required name. SectionPanel sets view to a Hyperlink,
 * ItemSelector builds the detail content with createContent on the first selection, and isDefault
 * marks the entry that SelectorPanel keeps as its default.
 */
package com.alvero.n.sidebar;

import com.alvero.ui.Hyperlink;

import javax.swing.JComponent;

public abstract class NamedItem extends Item {
  final String name;
  Hyperlink view;

  public NamedItem(final String name) {
    if (name == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.name = name;
  }

  public abstract JComponent createContent();

  public String getName() {
    final String result = this.name;
    if (result == null) {throw new IllegalStateException("Method must not return null");}
    return result;
  }

  public boolean isDefault() {
    return false;
  }
}
