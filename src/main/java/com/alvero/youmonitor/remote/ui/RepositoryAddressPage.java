/*
 * Wizard page that takes a host or host:port for a repository sharing service and, when validated,
 * asks the shared ServerConnector to list that server's repositories. The wizard's validate,
 * precedes and isSkipped calls each cast the passed object to ServerConnector and delegate to
 * checkConnection, isCompatible and confirm. confirm returns false, so the page is not skipped. It
 * may only be followed by RemoteRepositoryListPage.
 */
package com.alvero.youmonitor.remote.ui;

import com.alvero.settings.StringArrayPreference;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.TextComboBox;
import com.alvero.ui.WizardPage;
import com.alvero.util.HostSpec;
import com.alvero.util.http.HttpUrl;
import com.alvero.util.http.UrlScheme;
import com.alvero.youmonitor.repository.PlainServer;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class RepositoryAddressPage implements WizardPage {
  private final TextComboBox addressField;
  private final JPanel panel;

  public RepositoryAddressPage() {
    FormBuilder form = new FormBuilder(1);
    form.addFixedText("Host or IP address of the computer with running repository sharing service:");
    // The combo's history is backed by a string-array preference whose key differs from the
    // TeamCity page's, so the two address lists stay apart.
    this.addressField = new TextComboBox(new StringArrayPreference("ym-add-remote"), null);
    form.addHorizontal(this.addressField).insets.top = Spacing.toPixels(1.0);
    SwingUtil.addToggleLabels(form, null, new String[]{
        "For example: ",
        "host \u2014 if repository sharing service runs on default port 10212, or",
        "host:port \u2014 if a custom port is used"});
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
    // Returning false means isSkipped never skips this page.
    return false;
  }

  /**
   * Returns null when the wizard may move on, otherwise a message for the user. That message is
   * either the HostSpec parse error or whatever loadRepositories reports. 10212 is passed as the
   * port for text that names none, matching the hint shown under the field.
   */
  public String checkConnection(ServerConnector t, boolean trustUser) {
    if (t == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    String value = this.addressField.getText();
    HostSpec spec = new HostSpec(value, 10212);
    String error = spec.getError();
    // The address is parsed before trustUser is checked, so a malformed entry is reported even
    // when no connection will be attempted.
    if (error != null) return error;
    // The scheme is plain HTTP and the path is empty, so the URL names only host and port.
    HttpUrl address = new HttpUrl(UrlScheme.HTTP, spec.host, spec.port, "");
    PlainServer server = new PlainServer(address, null);
    // With trustUser the page accepts the address without contacting the server, and the
    // connector's stored list and config are left unchanged.
    if (trustUser) return null;
    // On success the connector keeps both this config and the repositories it returned. Its
    // message, such as the cancel marker, is passed straight back to the wizard.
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

  @Override
  public String validate(Object t, boolean trustUser) {
    if (t == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    return this.checkConnection((ServerConnector) t, trustUser);
  }

  @Override
  public boolean isSkipped(Object t) {
    if (t == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    return this.confirm((ServerConnector) t);
  }
}
