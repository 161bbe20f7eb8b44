/*
 * Builds the tree row for a thread described by an OutOfMemoryMarker. It shows the thread header,
 * an OutOfMemoryError note when the marker reports one, and a link-styled thread id when one is
 * recorded. The marker's getTimestamp value serves as that id, with -1 meaning none. leave
 * resolves the id to a heap object, saves undo state, and opens the object in a new tab of the
 * enclosing tabbed pane.
 */
package com.alvero.ui.timeline;

import com.alvero.snapshot.OutOfMemoryMarker;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.HeapObjectsPanel;
import com.alvero.ui.Icons;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.ui.TabbedPane;
import com.alvero.ui.UndoManager;
import com.alvero.n.binding.ContextFactory;
import com.alvero.n.binding.ViewContext;
import com.alvero.deadlock.ThreadState;
import com.alvero.treetable.CellRenderState;
import com.alvero.util.Asserts;
import com.alvero.util.Dialogs;

class ThreadNode extends ThreadNode2 {
  final OutOfMemoryMarker threadInfo;
  final StackTraceView owner;

  public ThreadNode(final StackTraceView owner, final OutOfMemoryMarker threadInfo) {
    // The thread name is looked up in the profile by the marker's owner id, and the marker's flag
    // becomes the highlighted argument.
    super(owner.profile.getThreadName(threadInfo.getOwnerId()), threadInfo.getOwnerId(), threadInfo.isFlagged());
    if(threadInfo == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.owner = owner;
    this.threadInfo = threadInfo;
  }

  @Override
  public void render(final CellRenderState<? extends StackNode> renderState, final RichLabel label) {
    if(renderState == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if(label == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    super.render(renderState, label);
    if(threadInfo.isOutOfMemory(owner.profile)) {
      label.addSpacing(Spacing.doubleLineHeight);
      label.addText("<--- OutOfMemoryError happened in this thread", StyledColor.ERROR);
    }
    if (threadInfo.getTimestamp() != -1) {
      label.addSpacing(Spacing.doubleLineHeight);
      label.addIcon(Icons.regularObject);
      label.addSpacing(Spacing.small);
      label.addText("Thread ID: " + threadInfo.getTimestamp(), StyledColor.LINK);
      label.setPrefix("Open thread object in a new tab");
    }
    if(owner.threadMatcher != null) {
      label.setSearchMatcher(owner.threadMatcher);
    }
  }

  @Override
  public ThreadState getDetails() {
    // The thread state is decoded from the marker's depth value.
    return ThreadState.fromStateFlags(threadInfo.getDepth());
  }

  @Override
  public void leave() {
    long tid = threadInfo.getTimestamp();
    // A value of -1 means no thread id was recorded, so there is nothing to open.
    if (tid == -1) {
      return;
    }
    HeapSnapshot loader = owner.profile.requireLoaderInfo();
    int thread = loader.findThreadById(tid);
    // findThreadById returns 0 when no object has this tid, and the user only gets an info
    // dialog.
    if (thread == 0) {
      Dialogs.showInfo("Cannot find thread object with tid=" + tid);
      return;
    }
    TabbedPane pane = ViewContext.findTabbedPane(owner.tree);
    // When no enclosing tabbed pane is found, Asserts.fail is called.
    if (pane == null) {
      Asserts.fail();
    }
    // A one-element object set wraps the found thread for the new heap-objects tab.
    SnapshotObject idSet = loader.newObjectSet();
    idSet.add(thread);
    // Undo state is captured before the tab is added, so the view as it was before the tab opened
    // can be restored.
    UndoManager.saveState(ContextFactory.current().getContext());
    pane.addTab("Thread tid=" + tid, new HeapObjectsPanel(loader.getSnapshotInfo(), idSet, "Thread tid=" + tid));
  }
}
