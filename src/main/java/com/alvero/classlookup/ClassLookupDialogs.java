/*
 * Builds and opens the class lookup popup. It wires together a LookupPopup, a ClassEntryRenderer,
 * an OptionsPanel and a ClassMatcher over one heap snapshot. Any change to the options reschedules
 * the debounced search. The chosen ClassMatch goes to the caller's listener.
 */
package com.alvero.classlookup;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.ui.MainFrame;
import com.alvero.n.allocations.ReachabilityChooser;
import com.alvero.util.Asserts;

import java.awt.event.ActionListener;

public final class ClassLookupDialogs
{
  private ClassLookupDialogs()
  {
  }

  public static void show(final HeapSnapshot snapshot, final MainFrame mainFrame, final String initialText,
    final String title, final String hint, final boolean allowReachability, final boolean includeZeroInstances,
    final LookupListener<ClassMatch> listener)
  {
    if (snapshot == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (mainFrame == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");

    LookupPopup<ClassMatch> listPopup = new LookupPopup<>(mainFrame, listener);
    listPopup.setInitialText(initialText);
    listPopup.setTitle(title);
    // The prompt above the field is always this fixed text; the caller's hint becomes the checkbox
    // label in the options panel instead.
    listPopup.setHint("Enter class name:");
    listPopup.setRenderer(new ClassEntryRenderer(snapshot));

    final OptionsPanel optionsPanel = new OptionsPanel(hint, allowReachability);
    listPopup.setExtraPanel(optionsPanel);

    // Toggling an option reruns the search through the same debounce timer as typing, so the
    // result counts match the new filters.
    final ActionListener refreshAction = event -> listPopup.scheduleRefresh();
    optionsPanel.includeSubclassesBox.addActionListener(refreshAction);
    if (allowReachability) {
      ReachabilityChooser reachabilityOption = optionsPanel.reachabilityOption;
      if (reachabilityOption == null)
        Asserts.fail();
      reachabilityOption.addListener(refreshAction);
    }

    // Must stay last: setSource shows the dialog. The refresh queued by setInitialText fires only
    // after this call returns, so the source is already set by then.
    listPopup.setSource(new ClassMatcher(snapshot, includeZeroInstances));
  }
}
