/*
 * The panel of a ProgressDialog: a progress bar and label, with optional Stop and Cancel buttons
 * in a column to their right. Each button, like the worker, ends the dialog through setResultCode.
 */
package com.alvero.ui;

import com.alvero.util.Asserts;

import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JPanel;

final class ProgressPanel extends ActionsDialog {
  public ProgressPanel(ProgressDialog owner, int flags, int mode) {
    this.owner = owner;
    addActionList(Collections.emptyList());
    // Only bits 0x1 (cancelable) and 0x2 (stoppable) are allowed, so a value such as 4 or -1 is
    // rejected.
    if ((flags & ~0x3) != 0) {
      throw new IllegalArgumentException("Unknown actionMask: " + flags);
    }
    setDismissible((flags & 0x1) != 0);
    stopButton = SwingUtil.button("_Stop");
    cancelButton = SwingUtil.button("Cancel");

    ProgressPanel2 progressPanel = new ProgressPanel2(owner.worker);
    progressPanel.progressBar.setIndeterminate(false);
    // Bit 1 of mode is ProgressDialog.OPTION_NO_HOVER, which hides the label.
    progressPanel.label.setHeightVisible((mode & 1) == 0);
    JPanel mainPanel = new JPanel(new GridBagLayout());
    mainPanel.add(
        progressPanel,
        new LayoutConstraints(0, 0, 1, 1, 1.0D, 0.0D, Anchor.CENTER, Fill.HORIZONTAL));
    add(mainPanel, "Center");
    // The button count sets the grid rows: flags 3 gives two rows with Stop above Cancel, and
    // flags 1 gives a lone Cancel.
    if (flags != 0) {
      int i = 0;
      if ((flags & 0x1) != 0) {
        i++;
      }
      if ((flags & 0x2) != 0) {
        i++;
      }
      if (i == 0) {
        Asserts.fail();
      }
      JPanel buttonsPanel = new JPanel(new GridLayout(i, 1, 0, 3));
      if ((flags & 0x2) != 0) {
        // Stop records 1 and Cancel records -1, the RESULT_STOPPED and RESULT_CANCELLED values of
        // ProgressDialog.
        stopButton.addActionListener(event -> setResultCode(1));
        buttonsPanel.add(stopButton);
      }
      if ((flags & 0x1) != 0) {
        cancelButton.addActionListener(event -> setResultCode(-1));
        buttonsPanel.add(cancelButton);
        setFocusComponent(cancelButton);
      }
      // The button column takes no extra width, so the progress panel in column 0 absorbs all
      // horizontal growth.
      mainPanel.add(
          buttonsPanel,
          new LayoutConstraints(
              1, 0, 1, 1, 0.0D, 0.0D, Anchor.CENTER, Fill.NONE, new Insets(0, 10, 0, 0)));
    }
  }

  final ProgressDialog owner;
  private final JButton cancelButton;
  private final JButton stopButton;

  @Override
  public void setResultCode(int mode) {
    // Every result, whether from a button or from the worker, sets the stop flag of the tracker's timer
    // before the result is recorded.
    owner.worker.getTimer().setValue(true);
    super.setResultCode(mode);
  }
}
