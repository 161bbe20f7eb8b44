/*
 * Offered before a capture on a remote session. It explains where the snapshot will be stored and
 * offers three capture choices plus Cancel. Each capture button writes its choice into
 * transferMode and closes the dialog with OK, and SnapshotCapturePanel.captureSnapshot reads that
 * field afterwards.
 */
package com.alvero.n.triggers;

import com.alvero.api.ControllerImpl;
import com.alvero.ui.ActionsDialog;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.HtmlPaneBuilder;
import com.alvero.ui.LayoutConstraints;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

import java.awt.GridBagLayout;
import java.util.ArrayList;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

final class SnapshotTransferDialog extends ActionsDialog {
  /**
   * Set only by the three capture actions. It stays null after Cancel, but the caller reads it
   * only on OK.
   */
  public TransferMode transferMode;

  public SnapshotTransferDialog(@NotNull ControllerImpl controllerImpl) {
    if (controllerImpl == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    JPanel mainPanel = new JPanel(new GridBagLayout());
    StringBuilder buf = new StringBuilder();
    buf.append("<html>");
    // The host name from the controller is put into the HTML text as it is, inside a code element.
    buf.append("Snapshot will be saved in the file system of the remote host <code>" + controllerImpl.getActualHost() + "</code>.<br/>\n<br/>Use <code class=\"highlight\">Capture and Transfer</code> to automatically transfer the captured snapshot file to your local machine.");
    buf.append("<br/><br/>• If network connection is fast, use uncompressed transfer.<br/>• If network connection is slow or bandwidth is limited, use compressed transfer.<br/>");
    buf.append("<br/>Use <code class='highlight'>Capture</code> to capture snapshot without transferring it.");
    buf.append("</html>");
    HtmlPaneBuilder builder = new HtmlPaneBuilder();
    builder.withHtml(buf.toString());
    mainPanel.add(builder.build(), new LayoutConstraints(0, 0, 2, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE));
    add(mainPanel, "Center");
    CaptureTransferAction uncompressedAction = new CaptureTransferAction(this, false);
    CaptureTransferAction compressedAction = new CaptureTransferAction(this, true);
    CaptureOnlyAction captureOnlyAction = new CaptureOnlyAction(this);
    // The list order sets the button order. The first entry, uncompressed transfer, becomes the
    // default action.
    ArrayList<ActionItem<UiContext>> actions = new ArrayList<>();
    actions.add(uncompressedAction);
    actions.add(compressedAction);
    actions.add(captureOnlyAction);
    actions.add(getCancelAction());
    addActionList(actions);
    setDefaultAction(actions.get(0));
  }
}
