package com.alvero.ui;

import com.alvero.n.triggers.OutOfMemoryPresetPanel;
import com.alvero.probes.triggers.EventListener;

import javax.swing.JComponent;

final class TriggersItem extends ToolbarItemBase {
    final ActionsPanel owner;
    
    private TriggersPanel triggersPanel;
        
    public TriggersItem(final ActionsPanel _owner) {
        owner = _owner;
        setSmallIconPath("/toolbar-triggers.png");
    }
    
    private TriggersPanel getTriggersPanel() {
        if (triggersPanel == null) {
            triggersPanel = new TriggersPanel(this);
        }
        return triggersPanel;
    }

    @Override
    public final void doAction() {
        String reason;
        // Status codes: 1 is on, 0 is off, -1 is unavailable in this JVM and -2 is not yet known;
        // any other value is shown as a number.
        int oOMEDumperStatus = owner.controller.getOOMEDumperStatusCached();
        if (oOMEDumperStatus == 1) {
            reason = "On (absolutely no overhead)";
        } else if (oOMEDumperStatus == 0) {
            reason = "Off";
        } else if (oOMEDumperStatus == -1) {
            // The vendor comes from java.vm.vendor, then java.vendor, else the empty string, so
            // the contains checks below never see null.
            String vm = owner.session.getStringProperty("java.vm.vendor");
            if (vm == null) {
                vm = owner.session.getStringProperty("java.vendor");
            }
            if (vm == null) {
                vm = "";
            }
            // For example, a vendor of "Eclipse OpenJ9" matches OpenJ9 and gets the IBM message.
            if (vm.contains("IBM") || vm.contains("OpenJ9")) {
                reason = "This feature is not available in IBM JVM; it requires Sun/Oracle Java, OpenJDK, or JRockit R28.0.0 or newer";
            } else if (vm.contains("BEA")) {
                reason = "This feature is not available in this old JRockit JVM version; it requires Sun/Oracle Java, OpenJDK, or JRockit R28.0.0 or newer";
            } else {
                reason = "Not available in this JVM";
            }
        } else if (oOMEDumperStatus == -2) {
            reason = "Status yet unknown (initialization delayed)";
        } else {
            reason = "unexpected status code " + oOMEDumperStatus;
        }
        final OutOfMemoryPresetPanel d = new OutOfMemoryPresetPanel(reason, owner.controller.getTriggersCached(), owner.controller.getSnapshotNameFormat());
        // Cancelling sends nothing to the controller.
        if (!d.prompt("Trigger Actions on Event").isConfirmed()) {
            return;
        }
        owner.runAndRefresh(() -> owner.controller.setTriggers(EventListener.serializeListeners(d.getListeners()), false));
    }

    @Override
    public void onBeforeAction() {
        setEnabled(owner.controller.isConnected());
    }
    
    @Override
    public JComponent getComponent() {
        TriggersPanel t = getTriggersPanel();
        t.updateUI();
        return t;
    }
}
