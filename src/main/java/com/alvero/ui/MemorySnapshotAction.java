/*
 * Toolbar action that captures a memory snapshot using the options in its panel. Afterwards it
 * stops allocation recording unless the user chose to keep it going.
 */
package com.alvero.ui;

import com.alvero.n.triggers.SnapshotCapturePanel;

import javax.swing.JComponent;

final class MemorySnapshotAction extends ToolbarItemBase {

   private MemorySnapshotButton button;
   final ActionsPanel owner;

   public MemorySnapshotAction(ActionsPanel owner) {
      this.owner = owner;
      setSmallIcon(Icons.allocSaveIcon);
   }

   private MemorySnapshotButton getButton() {
      if (button == null) button = new MemorySnapshotButton(this);
      if (button == null) throw new IllegalStateException("Method must not return null");
      return button;
   }

   @Override
   public final void doAction() {
      final MemorySnapshotButton button = getButton();
      // Flags start at 1 and gain 0x10 when the HPROF format is chosen, giving 0x11 for an HPROF
      // capture.
      long flags = 1L;
      if (button.hprofFormatRadio.isSelected()) flags |= 0x10L;
      // The capture is called before the recording check is handed to runAndRefresh, so recording
      // is stopped only after the capture call returns.
      SnapshotCapturePanel.captureSnapshot(owner.controller, flags, button.extraPanel.getEnteredName(), owner.session.getPlatformInfo());
      owner.runAndRefresh(new Runnable() {
         public void run() {
            // Reads the live status rather than the cached one. If any bit of 0x6002 is set and
            // the continue box is unchecked, recording is stopped.
            if ((owner.controller.getStatus() & 0x6002L) != 0) {
               if (!button.continueRecordingBox.isSelected()) owner.controller.stopAllocationRecording();
            }
         }
      });
   }

   @Override
   public JComponent getComponent() {
      MemorySnapshotButton button = getButton();
      button.refresh();
      button.updateUI();
      if (button == null) throw new IllegalStateException("Method must not return null");
      return button;
   }

   @Override
   public void onBeforeAction() {
      setEnabled(owner.controller.isConnected());
   }
}
