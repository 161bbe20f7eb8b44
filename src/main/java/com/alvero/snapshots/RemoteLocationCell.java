/*
 * Renders a remote snapshot's location as its file name followed by the containing directory in
 * muted parentheses.
 */
package com.alvero.snapshots;

import com.alvero.runtime.TransferableSnapshotInfo;
import com.alvero.ui.AbstractDataRenderer;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.treetable.CellRenderState;
import com.alvero.util.StringUtils;

import javax.annotation.Nonnull;

final class RemoteLocationCell extends AbstractDataRenderer<TransferableSnapshotInfo> {
  RemoteLocationCell() {
  }

  @Override
  protected final void configure(@Nonnull CellRenderState<? extends TransferableSnapshotInfo> state) {
    TransferableSnapshotInfo info = state.value;
    String fileName = StringUtils.lastPathSegment(info.myFilePath, "/\\");
    // The directory is the path with the file name cut from the end and then a trailing backslash
    // removed; a slash-separated path keeps its final "/".
    String dir = StringUtils.removeSuffix(StringUtils.removeSuffix(info.myFilePath, fileName), "\\");
    addText(fileName);
    addSpacing(Spacing.small);
    setAction("(", StyledColor.MUTED);
    setAction(dir, StyledColor.MUTED);
    setAction(")", StyledColor.MUTED);
  }
}
