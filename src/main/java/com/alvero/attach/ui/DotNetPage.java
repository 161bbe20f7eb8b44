/*
 * A Main page for .NET targets, with connection name, host and a list of agent ports to scan. load
 * copies the name, host and port text from the direct-agent settings. validate rejects an empty
 * host or an unreadable or too long port list. On success it writes a direct-agent target and
 * clears controller mode, so a successful validate from this page always disables SSH discovery.
 */
package com.alvero.attach.ui;

import com.alvero.ui.Fill;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtils;
import com.alvero.attach2.AttachTarget;
import com.alvero.j.command.HostSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class DotNetPage implements TunnelTab {
    /**
     * Two spacing units of gap above the rows it is applied to.
     */
    private static final Insets TOP_INSETS = new Insets(Spacing.toPixels(2.0), 0, 0, 0);

    final JTextField nameField;
    final JTextField hostField;
    private final JTextField portsField;

    private final JComponent panel;

    public DotNetPage() {
        FormBuilder b = new FormBuilder(1);

        FormBuilder hostPage = new FormBuilder(2);
        hostPage.addFixedText("Connection name: ");
        nameField = SwingUtils.createTextField(20);
        hostPage.addHorizontal(nameField);
        // The hint spans both columns, so it sits under the label and the field together.
        hostPage.addFixed(createHint("Name by which the connection is shown in \"Monitor Applications\" list.")).setMargins(Spacing.toPixels(0.5), 0, 0, 0).setSpan(2);
        hostPage.nextRow();

        hostPage.addFixedText("Host or IP address: ").setInsets(TOP_INSETS);
        hostField = SwingUtils.createTextField(20);
        hostPage.addHorizontal(hostField).setInsets(TOP_INSETS);
        hostPage.addFixed(createHint("Address of the machine where .NET processes run.")).setMargins(Spacing.toPixels(0.5), 0, 0, 0).setSpan(2);

        b.addFixed(hostPage.createPanel()).setFill(Fill.HORIZONTAL);

        FormBuilder agentPage = new FormBuilder(2);
        agentPage.addFixedText("Profiler agent port(s): ");
        portsField = SwingUtils.createTextField(20);
        agentPage.addHorizontal(portsField);
        agentPage.addFixed(createHint("Scan these ports of the remote host to detect profiler agents.")).setMargins(Spacing.toPixels(0.5), 0, 0, 0).setSpan(2);
        agentPage.nextRow();
        agentPage.addFixed(createHint("For example: 10001-10010,10020,10021")).setMargins(Spacing.toPixels(0.5), 0, 0, 0).setSpan(2);
        b.addFixed(agentPage.createPanel()).setInsets(TOP_INSETS);

        b.addRowSpacer();

        panel = b.createPanel();
    }

    @Override
    @NotNull
    public String getTitle() {
        return "Main";
    }

    @Override
    @NotNull
    public JComponent getComponent() {
        return panel;
    }

    @Override
    public void load(@NotNull HostSettings config) {
        nameField.setText(config.getName());
        hostField.setText(config.getDirectAgent().getHost());
        portsField.setText(config.getDirectAgent().ports);
    }

    @Override
    public @Nullable ValidationError validate(@NotNull HostSettings object) {
        String name = nameField.getText();
        String host = hostField.getText();
        String portsStr = portsField.getText();

        // Only an empty host is rejected. The text is not trimmed, so a host made of spaces
        // passes. The name may be empty.
        if (host.isEmpty()) {
            return new ValidationError("Enter host or IP address", hostField);
        }

        // parsePorts returns null for text it cannot read. Otherwise the length of the returned
        // array is held to at most 100.
        int[] ports = AttachTarget.parsePorts(portsStr);
        if (ports == null) {
            return new ValidationError("Invalid profiler port(s)", portsField);
        } else {
            if (ports.length > 100) {
                return new ValidationError("Port range is too wide. Please narrow it down to at most 100 ports.", portsField);
            }
        }

        // The raw port text is stored, not the parsed array; parsing above only guards it.
        AttachTarget agent = new AttachTarget(host, portsStr);
        object.setName(name);
        object.setUseController(false);
        object.setDirectAgent(agent);
        return null;
    }
}
