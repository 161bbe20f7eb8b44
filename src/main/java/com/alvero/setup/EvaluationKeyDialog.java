/*
 * Dialog where the user pastes a license key or a license-server spec and confirms it. ok
 * normalizes the text, turns a bare host or host:port into the "*:" form, and calls activateKey.
 * activateKey tells server tokens apart from literal keys, validates the resulting License2,
 * writes the marker, installs it as the current license and sets result code 0. Errors surface as
 * CleanupException messages or as a choice dialog; a false result skips the banner update and the
 * success notification.
 */
package com.alvero.setup;

import java.io.IOException;
import com.alvero.ProfilerConfig;
import com.alvero.license.License;
import com.alvero.license.License2;
import com.alvero.license.LicenseActivator;
import com.alvero.license.LicenseException2;
import com.alvero.license.LicenseManager;
import com.alvero.license.LicenseServer;
import com.alvero.license.ServerAddress;
import com.alvero.license.TokenStatus;
import com.alvero.ui.ActionDialog;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.Hyperlink;
import com.alvero.ui.SwingUtils;
import com.alvero.deadlock.Formats;
import com.alvero.ui.laf.ButtonUI2;
import com.alvero.n.menu.MainFrameManager;
import com.alvero.n.notification.NotificationKind;
import com.alvero.n.notification.NotificationManager;
import com.alvero.n.notification.NotificationModel;
import com.alvero.ui.scroll.ContentScrollPane;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.Dialogs;
import com.alvero.util.FileUtils2;
import com.alvero.util.Patterns;
import com.alvero.util.StringUtils;
import com.alvero.util.UnexpectedValueException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;

public final class EvaluationKeyDialog extends ActionDialog {
	private static final String evaluationKeyLabel = "Get Free Evaluation Key";

	/**
	 * Holds the pasted text; ok reads it and addNotify gives it focus.
	 */
	private final JTextArea keyArea = SwingUtils.createTextArea(5, 30);

	public EvaluationKeyDialog(String initialKeyText) {
		if (initialKeyText != null) {
			this.keyArea.setText(initialKeyText);
		}
		FormBuilder form = new FormBuilder(2);
		JButton evaluationKeyButton = new JButton(evaluationKeyLabel);
		evaluationKeyButton.setMnemonic(KeyEvent.VK_G);
		evaluationKeyButton.addActionListener(e -> LicenseServer.requestEvaluationKey());
		ButtonUI2.INSTANCE.setHighlighted(evaluationKeyButton, true);
		form.addFixed(evaluationKeyButton).withInsets(5, 0, 10, 0);
		form.addStretchCell();
		form.addRowSpanning(new JLabel("Please paste your license key, then press 'OK':")).withInsets(0, 0, 3, 0);
		ContentScrollPane scrollPane = new ContentScrollPane(this.keyArea);
		scrollPane.setPreferredSize(new Dimension(500, 180));
		form.addVerticalRowSpanning(scrollPane);
		FormBuilder bottomRow = new FormBuilder(4);
		bottomRow.addFixedText("(Optional) ");
		// Opens the proxy configuration dialog through ProxyDialog.updateDefaultButton.
		bottomRow.addFixed(new Hyperlink("Configure proxy", e -> ProxyDialog.updateDefaultButton()));
		bottomRow.addFixedText(" if your machine is not directly connected to Internet");
		bottomRow.addStretchCell();
		form.addRowSpanning(bottomRow.createPanel()).withInsets(5, 0, 0, 0);
		add(form.createPanel(), BorderLayout.CENTER);
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	}


	@Override
	public void ok() {
		// A null text becomes empty before trimming, so the empty check below covers both cases.
		String pastedText = StringUtils.nullToEmpty(this.keyArea.getText()).trim();
		// A pasted management link is reduced to the value after "?t=", which is then handled like
		// a typed key.
		String keyText = StringUtils.removePrefix(pastedText, "https://www.acme.example/m/manage?t=");
		if (keyText.isEmpty()) {
			throw new CleanupException("Paste your license key to the text area");
		}
		String keyOrToken;
		// A bare host or host:port (see isHostKeyFormat) is treated as a server address with the
		// wildcard token, e.g. "lic.local:8080" becomes "*:lic.local:8080".
		if (isHostKeyFormat(keyText)) {
			keyOrToken = ServerAddress.ANY_HOST + ":" + keyText;
		} else {
			keyOrToken = keyText;
		}

		// False means no license was installed, so the banner and the notification are skipped.
		if (!activateKey(keyOrToken)) {
			return;
		}

		MainFrameManager.getInstance().getFrame().getLayeredPanel().updateLicenseBanner(false);
		License license = LicenseManager.getCurrent();
		// activateKey has just set the current license, so null here breaks an invariant.
		if (license == null) {
			Asserts.fail();
		}
		NotificationModel notification = new NotificationModel(NotificationKind.SUCCESS);
		// No expiration date, or an unpaid license, gets the plain activation message; otherwise
		// the message names the evaluation end date.
		if (license.expirationDate == null || license.isUnpaid()) {
			notification.setMessage(
					"<b>Congratulations!</b> Your copy of Acme Java Profiler\n"
							+ "has been successfully activated.");
		} else {
			String expiration = Formats.formatLongDate(license.expirationDate.getTime());
			notification.setMessage(
					"<b>Congratulations!</b> Your evaluation copy has been successfully\n"
							+ "activated. You can evaluate Acme Java Profiler\n"
							+ "until <b>" + expiration + "</b>.");
		}
		NotificationManager.getInstance().show(notification);
	}

	/**
	 * Returns true once the new license is written and made current. It returns false when the
	 * server returns no key or after the license-exception choice dialog. The yjpDir directory
	 * must exist before any marker can be written.
	 */
	private boolean activateKey(String keyOrToken) {
		if (keyOrToken == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (!ProfilerConfig.yjpDir.exists() && !ProfilerConfig.yjpDir.mkdirs()) {
			throw new CleanupException("Cannot create directory \"" + FileUtils2.canonicalPath(ProfilerConfig.yjpDir)
					+ "\".\nPlease check file permissions.");
		}
		// The whole input is parsed as a spec, so for a literal key the host is the text before
		// its first colon, or all of it.
		ServerAddress serverAddress = new ServerAddress(keyOrToken);
		TokenStatus tokenStatus = License2.checkToken(serverAddress.host);
		if (tokenStatus == TokenStatus.INVALID_TOKEN) {
			throw new CleanupException("The key is invalid. Please ensure you have correctly copied it.");
		}

		String keyText;
		String licenseServerUrl;
		// A valid token means a license server supplies the key; the spec, not the key, is then
		// recorded as the server address.
		if (tokenStatus == TokenStatus.VALID_TOKEN) {
			String error = serverAddress.validateUrl();
			if (error != null) {
				throw new CleanupException("License server URL is invalid: " + error);
			}

			licenseServerUrl = serverAddress.serverSpec;
			keyText = LicenseServer.activate(serverAddress);
			if (keyText == null) {
				return false;
			}
		} else if (tokenStatus == TokenStatus.NOT_A_TOKEN) {
			// Not a token: the input itself is the key, and no server is recorded.
			keyText = keyOrToken;
			licenseServerUrl = null;
		} else {
			throw new UnexpectedValueException(tokenStatus);
		}

		int isUpdate;
		License2 newLicense;
		try {
			// lets the compiler accept the catch of an undeclared checked exception
			if (false) {
				throw (LicenseException2) null;
			}
			License current = LicenseManager.getCurrent();
			// The key is parsed once with every check off, only to compare tokens. isUpdate is 1
			// when the token matches the current license, and in that case the secondary update
			// check below is skipped.
			isUpdate = current != null && current.getToken().equals(new License2(keyText, false, false, false, false).getToken())
					? 1 : 0;
			// Runs every check. A LicenseException2 offers to request upgrade conditions for
			// ex.license; any other failure is wrapped.
			newLicense = License2.fromKey(keyText);
		} catch (LicenseException2 ex) {
			String upgradeLabel = "Request Upgrade Conditions";
			if (Dialogs.showChoiceDialogForText(ex.getMessage() + "\n", "Acme Java Profiler 2019.1-b117",
					new String[]{upgradeLabel, "Close"}, 0, Dialogs.infoIcon(), null, true) == 0) {
				LicenseServer.requestUpgrade(ex.license);
			}
			return false;
		} catch (Exception ex) {
			throw CleanupException.wrap(ex);
		}

		// shls keys are accepted only when they come through a license server.
		if (newLicense.isShls() && licenseServerUrl == null) {
			throw new CleanupException(
					"You can't explicitly enter this key.\nInstead, it should be installed to the license server.");
		}

		try {
			// The marker records the key with the server spec when one was used, or else with the
			// license token as its host.
			LicenseManager.writeMarkerFor(
					newLicense, keyText,
					new ServerAddress(licenseServerUrl != null ? licenseServerUrl : newLicense.getToken()));
		} catch (IOException ex) {
			throw CleanupException.wrap(ex);
		}
		if (isUpdate == 0) {
			LicenseActivator.runSecondaryUpdateCheck();
		}

		LicenseManager.setCurrent(newLicense);

		setResultCode(0);
		return true;
	}


	@Override
	public final void addNotify() {
		super.addNotify();
		this.keyArea.requestFocusInWindow();
	}

	/**
	 * Accepts at most 128 characters, at most one ":" followed by a number, and a host of letters,
	 * digits, '-' and '.' that contains neither "AM" nor "Y". For example "lic.local:8080" passes,
	 * while "lic.local:x" and "a:b:c" fail. Empty input fails an assertion, so callers trim and
	 * check first.
	 */
	public static boolean isHostKeyFormat(String candidate) {
		if (candidate == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (candidate.isEmpty()) {
			Asserts.fail();
		}
		if (candidate.length() > 128) {
			return false;
		}
		String[] fields = candidate.split(":");
		if (fields.length > 2) {
			return false;
		}
		if (fields.length == 2) {
			if (!StringUtils.isNumber(fields[1])) {
				return false;
			}
		}
		String host = fields[0];
		if (host.contains("AM") || host.contains("Y")) {
			return false;
		}
		return Patterns.compile("[a-zA-Z0-9\\-\\.]+").reset(host).matches();
	}
}
