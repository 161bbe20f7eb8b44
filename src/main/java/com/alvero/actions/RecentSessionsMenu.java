/*
 * Popup menu rebuilt from scratch on every beforeAction: it lists at most seven recent snapshots,
 * reading the array from its end, and disables itself when it has no entries.
 */
package com.alvero.actions;

import com.alvero.snapshot.RecentSnapshot;
import com.alvero.snapshot.SnapshotManager;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;

public final class RecentSessionsMenu extends ActionGroup
{
  public RecentSessionsMenu ()
  {
    setPopup (true);
  }

  public void populate (ViewContext context)
  {
    if (context == null) throw new IllegalArgumentException ("Parameter 1 must not be null");
    clear ();
    final RecentSnapshot[] snapshots = SnapshotManager.getInstance ().getRecent(false);
    int index = 0;
    // With ten snapshots, elements 9 down to 3 are added, and the eighth step pushes index to 8
    // and breaks, giving seven entries.
    for (int i = snapshots.length - 1; i >=0; i--)
    {
      final RecentSnapshot snapshot = snapshots[i];
      index++;
      if (index > 7) break;
      addAction (new RecentSessionItem (snapshot));
    }
    setEnabled (getActionCount () > 0);
  }

  @Override
  public void beforeAction (UiContext context)
  {
    populate ((ViewContext) context);
  }
}
