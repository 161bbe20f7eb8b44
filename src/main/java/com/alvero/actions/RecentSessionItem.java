/*
 * Menu entry for one recent snapshot, created by RecentSessionsMenu. Its label is the snapshot's
 * file path and its icon depends on the file. Before each use it is enabled only while the
 * snapshot reports itself available, and activating it opens the file through OpenSnapshotAction.
 */
package com.alvero.actions;

import com.alvero.snapshot.RecentSnapshot;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.Icons;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;

final class RecentSessionItem extends Threads
{
  private final RecentSnapshot session;

  public RecentSessionItem (RecentSnapshot session)
  {
    if (session == null) throw new IllegalArgumentException ("Parameter 1 must not be null");
    this.session = session;
    setName (SnapshotDatabase.getFilePath (this.session.file));
    setSmallIcon (Icons.iconForFile (this.session.file));
  }

  public void open (ViewContext context)
  {
    if (context == null) throw new IllegalArgumentException ("Parameter 1 must not be null");
    OpenSnapshotAction.openSnapshot(this.session.file);
  }

  public void updateEnabled (ViewContext context)
  {
    if (context == null) throw new IllegalArgumentException ("Parameter 1 must not be null");
    setEnabled (session.isAvailable ());
  }

  @Override
  public void performAction (UiContext context)
  {
    // The cast requires the framework to pass a ViewContext; any other UiContext fails here with
    // ClassCastException.
    open ((ViewContext) context);
  }

  @Override
  public void beforeAction (UiContext context)
  {
    updateEnabled ((ViewContext) context);
  }
}
