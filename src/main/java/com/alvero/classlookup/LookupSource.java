/*
 * Supplies lookup results for a filter and decides which result is preselected when results first
 * appear.
 */
package com.alvero.classlookup;

import java.util.regex.Matcher;

import javax.swing.JPanel;

public interface LookupSource<E>
{
  E[] search(Matcher filterMatcher, String filterString, JPanel ownerPanel);

  /**
   * Called by RefreshAction on the first refresh only; the first element for which it returns true
   * is selected.
   */
  boolean accept(E element);
}
