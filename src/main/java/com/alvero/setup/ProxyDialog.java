/*
 * Dialog for choosing no proxy, an HTTP proxy or a SOCKS proxy, with host and port. It is filled
 * from ProxyConfig, and the host and port fields are enabled only while a proxy type is selected.
 * ok checks the input before calling ProxyConfig.configure and saving all workspace state.
 * Credentials are not edited here; a label points the user to the ui ini file.
 */
package com.alvero.setup;

import com.alvero.config.IntegrationWizard;
import com.alvero.settings.Workspace;
import com.alvero.ui.ActionDialog;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.WrapLabel;
import com.alvero.util.Dialogs;
import com.alvero.util.FileUtils2;
import com.alvero.util.StringUtils;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ProxyDialog extends ActionDialog {

	/**
	 * ok reads only this button and socksButton: when neither is selected, HTTP is meant.
	 */
	private final JRadioButton noProxyButton = SwingUtil.radioButton("No proxy");

	private final JRadioButton socksButton;

	private final JTextField portField;

	private final JTextField hostField;

	public ProxyDialog() {
		JRadioButton httpButton = SwingUtil.radioButton("HTTP");
		socksButton = SwingUtil.radioButton("SOCKS");
		ButtonGroup group = new ButtonGroup();
		group.add(this.noProxyButton);
		group.add(httpButton);
		group.add(this.socksButton);
		FormBuilder topForm = new FormBuilder(1);
		FormBuilder radioForm = new FormBuilder(Integer.MAX_VALUE);
		radioForm.addFixed(this.noProxyButton).withInsets(0, 0, 0, Spacing.doubleLineHeight.pixels);
		radioForm.addFixed(httpButton).withInsets(0, 0, 0, Spacing.doubleLineHeight.pixels);
		radioForm.addFixed(this.socksButton);
		radioForm.addStretchCell();
		topForm.addHorizontalRowSpanning(radioForm.createPanel()).withInsets(0, 0, Spacing.lineHeight.pixels, 0);
		FormBuilder hostForm = new FormBuilder(Integer.MAX_VALUE);
		hostForm.addFixedText("Proxy host:").withInsets(0, 0, 0, Spacing.lineHeight.pixels);
		this.hostField = new JTextField();
		this.hostField.setColumns(15);
		hostForm.addHorizontal(this.hostField).withInsets(0, 0, 0, Spacing.doubleLineHeight.pixels);
		hostForm.addFixedText("Port:").withInsets(0, 0, 0, Spacing.lineHeight.pixels);
		this.portField = new JTextField();
		this.portField.setColumns(5);
		hostForm.addHorizontal(this.portField);
		topForm.addHorizontalRowSpanning(hostForm.createPanel()).withInsets(0, 0, Spacing.lineHeight.pixels, 0);
		// AgentLocator.getOrCreateUiIni may create the ini file, so there is always a path to
		// show.
		String iniPath = FileUtils2.canonicalPath(AgentLocator.getOrCreateUiIni());
		topForm.addFixed(new WrapLabel(
				"If your proxy server requires authentication,\n"
						+ "specify the proxy user and password in " + iniPath));
		add(topForm.createPanel(), "Center");
		this.hostField.setText(ProxyConfig.getProxyHost());
		int port = ProxyConfig.getProxyPort();
		// A stored port of 0 means unset and is shown as an empty field.
		this.portField.setText(port == 0 ? "" : Integer.toString(port));
		if (ProxyConfig.isManualProxy()) {
			if (ProxyConfig.isSocksProxy()) {
				this.socksButton.setSelected(true);
			} else {
				httpButton.setSelected(true);
			}
		} else {
			this.noProxyButton.setSelected(true);
		}
		// Applied once for the initial selection, then again on every toggle of any of the three
		// buttons.
		updateFields();
		Runnable updateFieldsCallback = this::updateFields;
		SwingUtils.onToggle(this.noProxyButton, updateFieldsCallback);
		SwingUtils.onToggle(httpButton, updateFieldsCallback);
		SwingUtils.onToggle(this.socksButton, updateFieldsCallback);
	}

	private void updateFields() {
		if (this.noProxyButton.isSelected()) {
			this.hostField.setEnabled(false);
			this.portField.setEnabled(false);
		} else {
			this.hostField.setEnabled(true);
			this.portField.setEnabled(true);
		}
	}

	@Override
	public void ok() {
		String host = this.hostField.getText().trim();
		String portText = this.portField.getText().trim();
		Integer port = StringUtils.tryParseInt(portText);

		if (this.noProxyButton.isSelected()) {
			ProxyConfig.configure(false, host, port != null ? port : 0, false);
			saveWorkspace();
			super.ok();
			return;
		}

		if (host.isEmpty()) {
			Dialogs.showInfo("Host must be specified");
			return;
		}
		if (!IntegrationWizard.isValidAddress(host)) {
			Dialogs.showInfo("Specified host is invalid. A host name or IP address is expected.");
			return;
		}

		if (portText.isEmpty()) {
			Dialogs.showInfo("Port must be specified");
			return;
		}
		// Accepts 1..65535. Text that does not parse gives null and is rejected here; empty text
		// already got its own message above.
		if (port == null || port < 1 || port >= 65536) {
			Dialogs.showInfo("Invalid port");
			return;
		}

		ProxyConfig.configure(true, host, port, this.socksButton.isSelected());
		saveWorkspace();
		super.ok();
	}

	private static void saveWorkspace() {
		Workspace.saveAllSafely();
	}

	/**
	 * Builds a new dialog and shows it through prompt; the proxy hyperlink in EvaluationKeyDialog
	 * calls this.
	 */
	public static void updateDefaultButton() {
		new ProxyDialog().prompt("Configure Proxy - Acme Java Profiler");
	}
}
