/*
 * Coordinates a lookup: a SearchDialog for typing the filter and a ResultsWindow listing matches
 * below it. Text changes and option changes call scheduleRefresh, which restarts a 400 ms one-shot
 * timer. When the timer fires, RefreshAction runs the search against the LookupSource. Setup
 * methods come first; setSource must come last because it shows the dialog. close ends the lookup
 * and drops the listener.
 */
package com.alvero.classlookup;

import com.alvero.ui.ListItemRenderer;
import com.alvero.ui.MainFrame;
import com.alvero.util.Asserts;
import com.alvero.util.EdtCheck;
import com.alvero.util.Patterns;

import java.util.regex.Matcher;

import javax.swing.JPanel;
import javax.swing.Timer;

public final class LookupPopup<E>
{
  private static final int maxPopupHeight = 200;
  /**
   * Set to null by close, so callers must read it before closing if they still need to deliver a
   * selection.
   */
  LookupListener<E> selectionListener;
  final SearchDialog searchDialog;
  final ResultsWindow resultsWindow;

  /**
   * True while a refresh is queued but has not yet run; Enter in the search field uses it to run
   * the search at once.
   */
  boolean pendingUpdate;
  private final Timer debounceTimer;

  JPanel owner;
  LookupSource<E> source;
  /**
   * Only the first refresh after opening picks the first accepted item; later refreshes try to
   * keep the previous selection.
   */
  boolean selectFirstMatch = true;

  public LookupPopup(MainFrame mainFrame, LookupListener<E> selectionListener)
  {
    if (mainFrame == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (selectionListener == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");

    EdtCheck.check();
    this.selectionListener = selectionListener;
    searchDialog = new SearchDialog(this, mainFrame);
    resultsWindow = new ResultsWindow(this, mainFrame);
    // Non-repeating, so typing several characters within 400 ms of each other gives one search
    // after the last keystroke.
    debounceTimer = new Timer(400, new RefreshAction(this));
    debounceTimer.setRepeats(false);
  }

  public void setTitle(final String title)
  {
    searchDialog.setTitle(title);
  }

  public void setInitialText(final String text)
  {
    // Selecting the text lets the first keystroke replace the preset filter.
    searchDialog.searchField.setText(text);
    searchDialog.searchField.selectAll();
    scheduleRefresh();
  }

  public void setHint(final String hint)
  {
    searchDialog.setHint(hint);
  }

  public void setExtraPanel(final JPanel owner)
  {
    if (owner == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    // The extra panel can be set only once, because addResultsPanel adds it to a fixed grid row.
    if (this.owner != null)
      Asserts.fail();
    this.owner = owner;
    searchDialog.addResultsPanel(owner);
  }

  public void setRenderer(final ListItemRenderer<E> renderer)
  {
    if (renderer == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    resultsWindow.getResultList().setCellRenderer(renderer);
  }

  public void setSource(final LookupSource<E> source)
  {
    if (source == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    this.source = source;
    searchDialog.setVisible(true);
  }

  final void close()
  {
    // The timer is stopped first so that no queued refresh runs against disposed windows.
    debounceTimer.stop();
    searchDialog.dispose();
    resultsWindow.dispose();
    selectionListener = null;
  }

  public void scheduleRefresh()
  {
    pendingUpdate = true;
    // restart postpones any timer that is already running, which is what debounces bursts of
    // input.
    debounceTimer.restart();
  }

  public static Matcher wildcardMatcher(final String filter)
  {
    if (filter == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    // A trailing "*" is appended before compiling; for example, "Str" is compiled as "Str*".
    final Matcher matcher = Patterns.compile(filter + "*");
    if (matcher == null)
      throw new IllegalStateException("Method must not return null");
    return matcher;
  }
}
