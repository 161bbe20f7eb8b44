/*
 * Callback that receives the element a user picks in a lookup popup, together with the popup's
 * extra panel.
 */
package com.alvero.classlookup;

import javax.swing.JPanel;

public interface LookupListener<E>
{
  void lookupElementSelected(JPanel owner, E element);
}
