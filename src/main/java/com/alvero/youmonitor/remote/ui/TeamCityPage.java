/*
 * Wizard page for a TeamCity server: an address field, a choice between guest and basic
 * authentication, and user name and password fields. On validation it normalizes the address,
 * checks the required fields and builds a TeamCityServer, then asks the shared ServerConnector to
 * load its repositories. The radio group's action listener and confirm (reached through isSkipped)
 * both call updateAuthFields to enable the credential fields only for basic authentication. The
 * page is never skipped and may only precede RemoteRepositoryListPage.
 */
package com.alvero.youmonitor.remote.ui;

import com.alvero.ProfilerConfig;
import com.alvero.settings.StringArrayPreference;
import com.alvero.ui.Fill;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TextComboBox;
import com.alvero.ui.WizardPage;
import com.alvero.jeewizard.RadioGroupPanel;
import com.alvero.util.StringUtils;
import com.alvero.util.http.HttpUrl;
import com.alvero.youmonitor.repository.BasicAuth;
import com.alvero.youmonitor.repository.TeamCityServer;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class TeamCityPage implements WizardPage {
  private final JPanel panel;
  private final TextComboBox addressField;
  private final RadioGroupPanel<AuthType2> authChooser;
  private final JPasswordField passwordField;
  private final JTextField userNameField;

  public TeamCityPage() {
    FormBuilder form = new FormBuilder(1);
    FormBuilder top = new FormBuilder(2);
    top.addFixedText("TeamCity address: ");
    // The address history uses its own preference key, separate from the repository sharing
    // page's.
    this.addressField = new TextComboBox(new StringArrayPreference("teamcity-add-remote"), null);
    top.addHorizontal(this.addressField);
    form.addFixed(top.createPanel()).withFill(Fill.HORIZONTAL).insets.top = Spacing.toPixels(1.0);
    SwingUtil.addToggleLabels(form, null, new String[]{"The address of TeamCity build server in a browser.",
        "For example: \"https://teamcity-server\" or \"build.server:8111/teamcity\""});
    authChooser = new RadioGroupPanel<AuthType2>("Authentication settings");
    authChooser.addOption("_Guest user", AuthType2.GUEST);
    authChooser.addOption("_Basic authentication", AuthType2.BASIC);
    // Guest is preselected. The credential fields get their matching enabled state only when
    // updateAuthFields runs, from the radio listener or from confirm.
    authChooser.setSelectedValue(AuthType2.GUEST);
    form.addHorizontal(authChooser).insets.top = Spacing.toPixels(1.5);
    FormBuilder authFields = new FormBuilder(4);
    authFields.addFixedText("User name: ");
    userNameField = SwingUtils.createTextField(12);
    authFields.addFixed(userNameField);
    authFields.addFixedText("Password: ").insets.left = Spacing.toPixels(1.0);
    passwordField = new JPasswordField(10);
    authFields.addHorizontal(passwordField).withFill(Fill.HORIZONTAL);
    form.addFixed(authFields.createPanel()).withFill(Fill.HORIZONTAL).withInsets(
        Spacing.toPixels(1.0), SwingUtil.radioButtonIndent(new JRadioButton()), 0, 0);
    authChooser.addActionListener(e -> this.updateAuthFields());
    form.addRowSpacer();
    this.panel = form.createPanel();
  }

  @Override
  public JComponent getComponent() {
    JPanel p = this.panel;
    if (p == null) throw new IllegalStateException("Method must not return null");
    return p;
  }

  public boolean confirm(ServerConnector t) {
    if (t == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // isSkipped arrives here, so each skip check also refreshes which credential fields are
    // enabled. Returning false keeps the page in the wizard.
    this.updateAuthFields();
    return false;
  }

  public String checkConnection(ServerConnector t, boolean trustUser) {
    if (t == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // Unlike the repository sharing page, trustUser skips every check here, including address
    // parsing.
    if (trustUser) return null;
    String s = this.addressField.getText().trim();
    if (!(StringUtils.startsWith(s, "http://") || StringUtils.startsWith(s, "https://"))) {
      s = "http://" + s;
    }
    HttpUrl address = HttpUrl.parse(s);
    // A null result from parse means the text is not a usable URL.
    if (address == null) return "Invalid address";
    if (address.getHost().isEmpty()) return "Enter host name or IP address";
    BasicAuth basicAuth;
    if (this.authChooser.getSelectedValue() == AuthType2.BASIC) {
      String userName = this.userNameField.getText().trim();
      // An empty password field encodes to a zero-length array, which the check below rejects.
      byte[] pwd = TeamCityPage.encodePassword(this.passwordField.getPassword());
      if (userName.isEmpty()) return "Enter user name";
      if (pwd.length == 0) return "Enter password";
      // The fields are only checked for being present here. Whether the credentials are accepted
      // shows up in the message from loadRepositories.
      basicAuth = new BasicAuth(userName, pwd);
    } else {
      // Guest access sends no credentials, so the server is built with null auth.
      basicAuth = null;
    }
    TeamCityServer server = new TeamCityServer(address, basicAuth);
    return t.loadRepositories(server);
  }

  public boolean isCompatible(ServerConnector t, WizardPage<ServerConnector> next) {
    if (t == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (next == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    return next instanceof RemoteRepositoryListPage;
  }

  @Override
  public boolean precedes(Object t, WizardPage next) {
    if (t == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (next == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    return this.isCompatible((ServerConnector) t, next);
  }

  private void updateAuthFields() {
    userNameField.setEnabled(authChooser.getSelectedValue() == AuthType2.BASIC);
    // The password field follows the user name field, so both are enabled only when basic
    // authentication is selected.
    passwordField.setEnabled(this.userNameField.isEnabled());
  }

  // Encodes the password and wipes the intermediate buffers
  private static byte[] encodePassword(char[] chars) {
    if (chars == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    CharBuffer charBuffer = CharBuffer.wrap(chars);
    ByteBuffer buffer = ProfilerConfig.UTF8_CHARSET.encode(charBuffer);
    // The encoder's backing array can be longer than its content, so only position through limit
    // is copied. For example, a 5-character ASCII password gives exactly 5 bytes, whatever the
    // array's capacity.
    byte[] copy = Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
    // wrap shares the caller's array, so this zeroes the char[] that getPassword returned, as well
    // as the buffer.
    Arrays.fill(charBuffer.array(), '\0');
    Arrays.fill(buffer.array(), (byte) 0);
    if (copy == null) throw new IllegalStateException("Method must not return null");
    return copy;
  }

  @Override
  public boolean isSkipped(Object t) {
    if (t == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    return this.confirm((ServerConnector) t);
  }

  @Override
  public String validate(Object t, boolean trustUser) {
    if (t == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    return this.checkConnection((ServerConnector) t, trustUser);
  }
}
