/*
 * Titled group of sidebar items. The varargs constructor stores the result of
 * ArrayUtil.copyOf(entries). createTitle returns a styled label for the title, or null when there
 * is none, and then SectionPanel lays the rows out without an indent.
 */
package com.alvero.n.sidebar;

import com.alvero.ui.StyledLabel;
import com.alvero.util.ArrayUtil;

import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * Visual section
 */
public class ItemGroup extends Item {
  protected final String title;
  public final Item[] items;

  public ItemGroup(final String title, final Item... entries) {
    if (entries == null) {throw new IllegalArgumentException("Parameter 2 must not be null");}
    this.title = title;
    this.items = ArrayUtil.copyOf(entries);
  }

  public ItemGroup(final String title, final ArrayList<? extends Item> entries) {
    this(title, entries.toArray(new Item[0]));
    if (entries == null) {throw new IllegalArgumentException("Parameter 2 must not be null");}
  }

  public JComponent createTitle() {
    if (title != null) {
      return new StyledLabel(title);
    }
    return null;
  }
}
