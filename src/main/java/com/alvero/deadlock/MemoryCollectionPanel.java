/*
 * Lays out a transparent panel whose only content is the capture action row built by the given
 * factory, placed at the top. A reference to the panel that holds this page can be stored
 * afterwards.
 */
package com.alvero.deadlock;

import com.alvero.n.actions.LabeledActionFactory;
import com.alvero.snapshot.SnapshotDatabase;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

/**
 * The allocations page of a live session: objects recorded so far can be seen only in a captured
 * memory snapshot, so the page offers the capture action. The objects panel that holds the page
 * is handed in once it is built.
 */
public final class MemoryCollectionPanel extends JPanel {
  private JComponent owner;

  public MemoryCollectionPanel(@NotNull SnapshotDatabase sdb, @NotNull LabeledActionFactory<?> captureActions) {
    super(new BorderLayout());
    // Non-opaque, so the background of the surrounding panel shows through.
    setOpaque(false);
    add(captureActions.createLabeledRow("To see the recorded objects, capture a memory snapshot"), BorderLayout.NORTH);
  }

  /**
   * Remembers the panel that shows this page; it is not added here, since it already holds this
   * page.
   */
  public void addComponent(@NotNull JComponent owner) {
    // Replaces any earlier reference; after several calls only the last owner is kept.
    this.owner = owner;
  }
}
