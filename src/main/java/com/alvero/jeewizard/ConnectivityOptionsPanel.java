/*
 * Wizard page for the agent's port range and listen address. loadOptions, reached through
 * isSkipped, parses the comma-separated option string of data.server into the port field and the
 * listen-mode radio group. validate checks the inputs, writes them back as port= and listen=
 * entries, and then runs the native option check. The two methods mirror each other: the default
 * range and localhost are stored as absent entries, and absent entries load back as those
 * defaults.
 */
package com.alvero.jeewizard;

import com.alvero.Natives;
import com.alvero.config.AgentOptions;
import com.alvero.config.IntegrationWizard;
import com.alvero.config.StartupScript;
import com.alvero.ui.Anchor;
import com.alvero.ui.CellKind;
import com.alvero.ui.Fill;
import com.alvero.ui.Fonts;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.WizardPage;
import com.alvero.util.Asserts;
import com.alvero.util.StringUtils;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

abstract class ConnectivityOptionsPanel implements WizardPage {
    private final JPanel panel = new JPanel(new GridBagLayout());
    private final JTextField portField;
    private final JTextField hostField;
    private final RadioGroupPanel<ListenMode> listenModeGroup;

    public ConnectivityOptionsPanel() {
        // Each block adds one grid row, and rowid counts them so that the final filler lands below
        // all of them.
        int rowid = 0;

        {
            FormBuilder fb = new FormBuilder(2);
            portField = SwingUtils.createTextField(20);
            fb.addFixed(SwingUtil.label("Profiler agent port _range: ", portField));
            fb.addHorizontal(portField);
            fb.addFixed(createLabel("For example: 10001-10010 or 10021")).withInsets(Spacing.toPixels(0.5), 0, 0, 0).span(2);
            panel.add(fb.createPanel(), new LayoutConstraints(0, rowid++, 2, 1, 1.0, 0.0, Anchor.CENTER, Fill.BOTH, new Insets(0, 0, 0, 0)));
        }

        {
            listenModeGroup = new RadioGroupPanel<>("Profiler connectivity options");
            listenModeGroup.addOption("_Most security", ListenMode.LOCAL,
                    "Bind the profiler agent socket to localhost only. Corresponds to the option \"listen=localhost\".",
                    "This will disable a direct remote connection to the agent via <host>:<port>.",
                    "Connection to the profiler agent will be possible via port forwarding e.g. an SSH tunnel.");
            listenModeGroup.addOption("_Easy access", ListenMode.ALL,
                    "Open the profiler agent socket on all network interfaces. Corresponds to the option \"listen=all\".",
                    "A remote connection to the agent will be possible directly via <host>:<port>.",
                    "Note that access to the port can be additionally restricted with a firewall.");
            listenModeGroup.addOption("_Advanced", ListenMode.CUSTOM,
                    "Bind the profiler agent socket to particular network interface. " +
                            "Corresponds to the option \"listen=<IP>\".");
            // Keeps the host field editable only while the Advanced option is selected.
            listenModeGroup.addActionListener(event -> updateHostEnabled());
            panel.add(listenModeGroup, new LayoutConstraints(0, rowid++, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.HORIZONTAL, new Insets(Spacing.toPixels(1.5), 0, 0, 0)));
        }

        {
            FormBuilder fb = new FormBuilder(2);
            hostField = SwingUtils.createTextField(20);
            fb.addFixed(SwingUtil.label("_Host or IP address: ", hostField));
            fb.addHorizontal(hostField);
            panel.add(fb.createPanel(), new LayoutConstraints(0, rowid++, 2, 1, 1.0, 0.0, Anchor.WEST, Fill.BOTH, new Insets(Spacing.toPixels(0.5), listenModeGroup.getFirstMnemonic(), 0, 0)));
        }

        // Filler label with weighty 1.0 takes the remaining height and keeps the rows at the top.
        panel.add(new JLabel(), new LayoutConstraints(0, rowid, 1, 1, 0.0, 1.0, Anchor.WEST, Fill.NONE));
    }

    @Override
    public JComponent getComponent() { return panel; }

    public boolean loadOptions(ServerSelection data) {
        if (data == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        StartupScript j = data.server;
        if (j == null) Asserts.fail();

        String port = null;
        String listen = null;
        AgentOptions options = j.options;
        // Options are split on commas, and for a repeated key the last entry wins. Example:
        // "port=10021,listen=all" yields port 10021 and listen all.
        for (String opt : options.toOptionString().split(",")) {
            if (opt.startsWith("port=")) port = StringUtils.substringAfter(opt, "port=");
            if (opt.startsWith("listen=")) listen = StringUtils.substringAfter(opt, "listen=");
        }

        // A missing port= entry shows the default range 10001-10010, which is the same value that
        // validate leaves out when writing.
        String portString = StringUtils.defaultIfNull(port, "10001-10010");
        portField.setText(portString);
        // No listen entry, or listen=localhost, selects the local mode, and all selects easy
        // access. Any other value is taken as a custom host: listen=myhost fills the host field
        // with myhost. In the other modes the host field keeps its earlier text.
        if (listen != null && !listen.equals("localhost")) {
            if (listen.equals("all")) {
                listenModeGroup.setSelectedValue(ListenMode.ALL);
            } else {
                hostField.setText(listen);
                listenModeGroup.setSelectedValue(ListenMode.CUSTOM);
            }
        } else {
            listenModeGroup.setSelectedValue(ListenMode.LOCAL);
        }

        // Called directly so that enablement follows the programmatic selection above, and not
        // only user clicks.
        updateHostEnabled();
        // Never asks to be skipped, since isSkipped returns this value.
        return false;
    }

    private void updateHostEnabled() {
        hostField.setEnabled(listenModeGroup.getSelectedValue() == ListenMode.CUSTOM);
    }

    public String validate(ServerSelection data, boolean validationOnly) {
        if (data == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        StartupScript j = data.server;
        if (j == null) Asserts.fail();

        ListenMode listenMode = listenModeGroup.getSelectedValue();
        if (listenMode == null) Asserts.fail();

        String host = hostField.getText();
        // The host is checked only in custom mode, and it is not trimmed, unlike the port.
        if (listenMode == ListenMode.CUSTOM && !IntegrationWizard.isValidAddress(host))
            return "Host is invalid";

        String port = portField.getText().trim();
        if (!IntegrationWizard.isValidPortSpec(port))
            return "Port range is invalid";

        AgentOptions options = j.options;
        // Old entries are removed before new ones are added, so repeated validation does not pile
        // up duplicates. Local mode adds no listen entry, which loadOptions reads back as local.
        options.removeByPrefix("listen=");
        if (listenMode == ListenMode.ALL) {
            options.add("listen=all");
        } else if (listenMode == ListenMode.CUSTOM) {
            options.add("listen=" + host);
        }

        options.removeByPrefix("port=");
        // An empty field and the default range both leave no port= entry, so loadOptions shows
        // 10001-10010 again.
        if (!port.isEmpty() && !port.equals("10001-10010"))
            options.add("port=" + port);

        // The native check runs on the already rewritten options, so j.options holds the new
        // entries even when an error message is returned. An empty result means the options are
        // valid.
        String validated = Natives.validateStartupOptions(options.toOptionString());
        if (!validated.isEmpty())
            return "Invalid option: " + validated;

        return null;
    }

    /**
     * Builds the plain example text under the port field as a RichLabel in the default font and
     * colour.
     */
    private JComponent createLabel(String s) {
        if (s == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        RichLabel rl = new RichLabel(CellKind.COMPONENT);
        rl.setFont(Fonts.getDefaultFont());
        rl.append(s, StyledColor.DEFAULT);
        return rl;
    }

    @Override
    public String validate(Object data, boolean validationOnly) {
        if (data == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        return validate((ServerSelection) data, validationOnly);
    }

    @Override
    public boolean isSkipped(Object data) {
        if (data == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        return loadOptions((ServerSelection) data);
    }
}
