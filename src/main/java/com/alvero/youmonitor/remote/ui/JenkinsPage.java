/*
 * Wizard page that collects a Jenkins server address and optional basic-auth credentials for a
 * ServerConnector. The radio group's listener and isSkipped both call updateFieldStates, so the
 * user and token fields are enabled only while basic authentication is chosen. validate normalises
 * and checks the address, then encodes the token. It hands a JenkinsServer to
 * ServerConnector.loadRepositories and returns that call's message as its own result. precedes
 * allows only the remote repository list as the next page.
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
import com.alvero.youmonitor.repository.JenkinsServer;
import org.jetbrains.annotations.NotNull;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class JenkinsPage implements WizardPage<ServerConnector> {
  private final JPanel panel;
  private final TextComboBox jenkinsAddressField;
  private final RadioGroupPanel<AuthType> authChoice;
  private final JPasswordField  tokenField;
  private final JTextField userField;

  public JenkinsPage() {
    FormBuilder form = new FormBuilder(1);

    {
      FormBuilder jenkinsRow = new FormBuilder(2);
      jenkinsRow.addFixedText("Jenkins address: ");
      jenkinsAddressField = new TextComboBox(new StringArrayPreference("jenkins-add-remote"), null);
      jenkinsRow.addHorizontal(jenkinsAddressField);

      // The address row stretches horizontally and gets one spacing unit above it; the inset is
      // set on the constraint object that addFixed returns.
      form.addFixed(jenkinsRow.createPanel()).setFill(Fill.HORIZONTAL).insets.top = Spacing.toPixels(1.0);
      SwingUtil.addToggleLabels(form, null,
          "The address of Jenkins build server in a browser.",
          "For example: \"https://jenkins-server\" or \"build.server:8080/jenkins\"");
    } // jenkins

    authChoice = new RadioGroupPanel<AuthType>("Authentication settings");
    authChoice.addOption("_Anonymous user", AuthType.ANONYMOUS);
    authChoice.addOption("_Basic authentication", AuthType.BASIC);
    // Anonymous is preselected, so on first display the user and token fields are disabled once
    // updateFieldStates runs.
    authChoice.setSelectedValue(AuthType.ANONYMOUS);
    form.addHorizontal(authChoice).insets.top = Spacing.toPixels(1.5);

    {
      FormBuilder authForm = new FormBuilder(4);
      authForm.addFixedText("User name: ");
      userField = SwingUtils.createTextField(12);
      authForm.addFixed(userField);
      authForm.addFixedText("API token: ").insets.left = Spacing.toPixels(1.0);
      tokenField = new JPasswordField(10);
      authForm.addHorizontal(tokenField).setFill(Fill.HORIZONTAL);

      // The left inset equals the indent SwingUtil.radioButtonIndent reports for a plain radio
      // button, placing the credential row under the radio options.
      form.addFixed(authForm.createPanel()).setFill(Fill.HORIZONTAL).
          setInsets(Spacing.toPixels(1.0), SwingUtil.radioButtonIndent(new JRadioButton()), 0, 0);
    } // auth form

    authChoice.addActionListener(e -> updateFieldStates());

    form.addRowSpacer();
    panel = form.createPanel();
  }

  @Override
  @NotNull
  public JComponent getComponent() {
    return panel;
  }

  @Override
  public boolean isSkipped(@NotNull ServerConnector data) {
    // Runs whenever the page is reached, so field enablement matches the current radio choice even
    // before any action event fires; the page is never skipped.
    updateFieldStates();
    return false;
  }

  @Override
  public String validate(@NotNull ServerConnector data, boolean onlyLocal) {
    // The local-only pass accepts anything; address checks and the server request happen only on
    // the full pass.
    if (onlyLocal) return null;

    String address = jenkinsAddressField.getText().trim();
    if (!StringUtils.startsWith(address, "http://") && !StringUtils.startsWith(address, "https://")) {
      address = "http://" + address;
    }
    HttpUrl baseAddress = HttpUrl.parse(address);
    // parse yields null for text it cannot read as a URL; a parsed URL may still lack a host,
    // which gets its own message below.
    if (baseAddress == null) return "Invalid address";
    if (baseAddress.getHost().isEmpty()) return "Enter host name or IP address";

    BasicAuth auth = null;
    if (authChoice.getSelectedValue() == AuthType.BASIC) {
      String userName = userField.getText().trim();
      // The token is encoded before the user name check, so the char array from getPassword is
      // wiped even when validation returns early.
      byte[] apiToken = encodeToken(tokenField.getPassword());
      if (userName.isEmpty()) return "Enter user name";
      if (apiToken.length == 0) return "Enter API token";
      auth = new BasicAuth(userName, apiToken);
    }
    // loadRepositories' String result is returned unchanged, so whatever it reports becomes this
    // page's validation outcome.
    return data.loadRepositories(new JenkinsServer(baseAddress, auth));
  }

  @Override
  public boolean precedes(@NotNull ServerConnector data, @NotNull WizardPage<ServerConnector> nextPage) {
    // Only RemoteRepositoryListPage may follow this page.
    return nextPage instanceof RemoteRepositoryListPage;
  }

  private void updateFieldStates() {
    userField.setEnabled(authChoice.getSelectedValue() == AuthType.BASIC);
    // The token field mirrors the user field, so both toggle together.
    tokenField.setEnabled(userField.isEnabled());
  }

  // Encodes the token and wipes both the entered characters and the intermediate buffer
  private static byte @NotNull [] encodeToken(char @NotNull [] password) {
    CharBuffer array = CharBuffer.wrap(password);
    ByteBuffer buffer = ProfilerConfig.UTF8_CHARSET.encode(array);
    // The encoded buffer's backing array can be longer than its content, so only position to limit
    // is copied; a 5-character ASCII token yields exactly 5 bytes.
    byte[] bytes = Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
    Arrays.fill(array.array(), '\0');
    Arrays.fill(buffer.array(), (byte)0);
    return bytes;
  }
}
