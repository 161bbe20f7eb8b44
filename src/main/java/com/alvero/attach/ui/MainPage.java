/*
 * Main tab of the connection dialog. It holds the name and host and a choice between two discovery
 * methods: Simple scans a list of agent ports, Advanced uses an SSH user, port and credentials.
 * The radio buttons drive updateEnabledState, which enables only the chosen method's fields. load
 * fills the form and the held credentials from a HostSettings. validate checks the fields the
 * chosen mode needs, then writes the direct agent, the SSH controller endpoint and credentials,
 * and the mode flag into the target settings.
 */
package com.alvero.attach.ui;

import com.alvero.ui.Fill;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.FormPanel2;
import com.alvero.ui.Hyperlink;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.SwingUtils;
import com.alvero.attach2.AttachTarget;
import com.alvero.attach2.SinglePortTarget;
import com.alvero.j.command.ConnectionConfig;
import com.alvero.j.command.HostSettings;
import com.alvero.j.sftp.Credentials;
import com.alvero.j.sftp.PasswordCredentials;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class MainPage implements TunnelTab {
    private static final Insets TOP_INSETS = new Insets(Spacing.toPixels(1.0), 0, 0, 0);
    final JTextField nameField;
    final JTextField hostField;
    private final JTextField sshPortField;
    private final JTextField sshUserField;
    /**
     * Package-visible so OptionsPage can check whether Advanced (SSH) mode is chosen before
     * browsing remote files.
     */
    final JRadioButton advancedButton;
    private final JRadioButton simpleButton;
    private final JTextField portsField;
    private final Hyperlink authSettingsButton;

    /**
     * Credentials edited through editAuthSettings and written to the controller by validate. The
     * empty password credential gives validate an object to set the user on even if load never
     * ran.
     */
    private Credentials authSettings = new PasswordCredentials("", new byte[0]);

    private final JComponent panel;

    public MainPage() {
        FormBuilder b = new FormBuilder(1);

        FormBuilder hostPage = new FormBuilder(2);
        hostPage.addFixedText("Connection name: ");
        nameField = SwingUtils.createTextField(20);
        hostPage.addHorizontal(nameField);

        hostPage.addFixedText("Host or IP address: ").setInsets(TOP_INSETS);
        hostField = SwingUtils.createTextField(20);
        hostPage.addHorizontal(hostField).setInsets(TOP_INSETS);

        hostPage.addFixed(createHint("Address of the machine where Java processes run.")).setMargins(Spacing.toPixels(0.5), 0, 0, 0).setSpan(2);

        b.addFixed(hostPage.createPanel()).setFill(Fill.HORIZONTAL);

        b.addFixed(SwingUtils.createCaptionLabel("Application discovery method")).insets.top = Spacing.toPixels(2.0);

        FormBuilder simple = new FormBuilder(1);
        simpleButton = SwingUtil.radioButton("Simple");
        simple.addHorizontal(simpleButton);
        // The hint is indented by the radio button's left inset; the Simple port fields below use
        // the same inset.
        simple.addFixed(createHint("Scan ports of the remote host to detect profiler agents.")).setMargins(Spacing.toPixels(0.5), SwingUtil.getLeftInset(simpleButton), 0, 0);
        b.addFixed(simple.createPanel()).setInsets(TOP_INSETS);

        FormBuilder simpleConfig = new FormBuilder(2);
        simpleConfig.addFixedText("Profiler agent port(s): ");
        portsField = SwingUtils.createTextField(20);
        simpleConfig.addHorizontal(portsField);
        simpleConfig.addFixed(createHint("For example: 10001-10010,10020,10021")).setMargins(Spacing.toPixels(0.5), 0, 0, 0).setSpan(2);
        b.addFixed(simpleConfig.createPanel()).setMargins(Spacing.toPixels(1.5), SwingUtil.getLeftInset(simpleButton), 0, 0);

        FormBuilder advanced = new FormBuilder(1);
        advancedButton = SwingUtil.radioButton("Advanced");
        advanced.addHorizontal(advancedButton);
        advanced.addFixed(createHint("Use SSH to discover and attach to running Java processes.")).setMargins(Spacing.toPixels(0.5), SwingUtil.getLeftInset(advancedButton), 0, 0);
        b.addFixed(advanced.createPanel()).setMargins(Spacing.toPixels(2.0), 0, 0, 0);

        FormBuilder advancedConfig = new FormBuilder(3);
        advancedConfig.addFixedText("SSH user: ");
        sshUserField = SwingUtils.createTextField(10);
        advancedConfig.addHorizontal(sshUserField);
        // Clicking the link opens editAuthSettings.
        authSettingsButton = new Hyperlink("Authentication settings...", null, "Modify authentication settings", ActionListener -> editAuthSettings());
        advancedConfig.addFixed(new FormPanel2().addLink(authSettingsButton)).setMargins(0, Spacing.toPixels(1.0), 0, 0);
        advancedConfig.addFixedText("SSH port: ").setInsets(TOP_INSETS);
        sshPortField = SwingUtils.createTextField(10);
        advancedConfig.addHorizontal(sshPortField).setInsets(TOP_INSETS);

        b.addFixed(advancedConfig.createPanel()).setMargins(Spacing.toPixels(1.5), SwingUtil.getLeftInset(advancedButton), 0, 0);

        // The group makes the two buttons mutually exclusive. Neither is selected until load runs.
        ButtonGroup g = new ButtonGroup();
        g.add(advancedButton);
        g.add(simpleButton);

        // A click on either button re-syncs which fields are enabled.
        advancedButton.addActionListener(e -> updateEnabledState());
        simpleButton.addActionListener(e -> updateEnabledState());

        b.addRowSpacer();


        panel = b.createPanel();
    }

    /**
     * In Advanced mode the SSH user, SSH port and auth link are enabled; in Simple mode only the
     * ports field is. The two sets are never enabled together.
     */
    private void updateEnabledState() {
        boolean enabled = advancedButton.isSelected();
        sshUserField.setEnabled(enabled);
        sshPortField.setEnabled(enabled);
        authSettingsButton.setEnabled(enabled);
        portsField.setEnabled(!enabled);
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
        // The SSH port is shown as text, so port 22 appears as "22".
        sshPortField.setText(Integer.toString(config.getHostController().getEndPoint().getPort()));
        sshUserField.setText(config.getHostController().getAuthParams().getUser());
        advancedButton.setSelected(config.getUseController());
        simpleButton.setSelected(!config.getUseController());
        // The held credentials are replaced with copy() of the stored auth params; later edits and
        // validate work on this held object.
        authSettings = config.getHostController().getAuthParams().copy();
        portsField.setText(config.getDirectAgent().ports);

        // Needed because setSelected fires no ActionEvent, so the listeners above would not run
        // and the enabled state would not follow the loaded mode.
        updateEnabledState();
    }

    @Override
    public @Nullable ValidationError validate(@NotNull HostSettings object) {
        String name = nameField.getText();
        String host = hostField.getText();
        boolean useController = advancedButton.isSelected();
        String portsStr = portsField.getText();
        // Only the SSH port is trimmed; the name, host, user and ports are used as typed.
        String sshPortStr = sshPortField.getText().trim();
        String sshUser = sshUserField.getText();

        if (host.isEmpty()) {
            return new ValidationError("Enter host or IP address", hostField);
        }
        // The SSH user is required only in Advanced mode.
        if (sshUser.isEmpty() && useController) {
            return new ValidationError("Enter SSH user", sshUserField);
        }

        // Unreadable ports are an error only in Simple mode. A parsed list longer than 100 entries
        // is rejected in both modes.
        int[] ports = AttachTarget.parsePorts(portsStr);
        if (ports == null) {
            // Agent ports are not used in SSH mode, so fall back to the default range
            if (useController) {
                portsStr = "10001-10010";
            } else {
                return new ValidationError("Invalid profiler port(s)", portsField);
            }
        } else {
            if (ports.length > 100) {
                return new ValidationError("Port range is too wide. Please narrow it down to at most 100 ports.", portsField);
            }
        }

        // A non-numeric SSH port is an error only in Advanced mode. In Simple mode it becomes 22,
        // so an empty field still yields an endpoint of host:22.
        int sshPort;
        try {
            sshPort = Integer.parseInt(sshPortStr);
        } catch (NumberFormatException e) {
            if (useController) {
                return new ValidationError("Invalid SSH port", sshPortField);
            }
            sshPort = 22;
        }

        AttachTarget agent = new AttachTarget(host, portsStr);

        // Controller settings are written even in Simple mode, so the saved settings keep the
        // user, port and credentials.
        authSettings.setUser(sshUser);
        // The controller object from the target settings is modified in place; only its endpoint
        // and credentials are replaced.
        ConnectionConfig controller = object.getHostController();
        controller.setEndPoint(new SinglePortTarget(host, sshPort));
        controller.setAuthParams(authSettings);

        object.setName(name);
        object.setUseController(useController);
        object.setDirectAgent(agent);
        return null;
    }

    /**
     * Opens the auth dialog on the held credentials. Only a confirmed dialog replaces them with
     * its result. try-with-resources closes the dialog either way.
     */
    public void editAuthSettings() {
        try (AuthSettingsDialog dialog = new AuthSettingsDialog(authSettings)) {
            if (dialog.prompt("Authentication Settings").isConfirmed()) {
                authSettings = dialog.updateDefaultButton();
                updateEnabledState();
            }
        }
    }
}
