/*
 * Builds a dialog with a combo box over a card panel, one card per sign-in method. Every method
 * loads the same credentials; the combo starts on the key card for KeyCredentials and on the
 * password card otherwise, and changing the combo flips the card. updateDefaultButton reads the
 * chosen card and restores the dialog's user, and close clears every card's secrets.
 */
package com.alvero.attach.ui;

import com.alvero.j.sftp.Credentials;
import com.alvero.j.sftp.KeyCredentials;
import com.alvero.ui.ActionDialog;
import com.alvero.ui.FormBuilder;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Dialog that edits how to sign in to the SSH host: with a password, or with a private key file and
 * its passphrase. Closing it clears the secrets from its fields.
 */
final class AuthSettingsDialog extends ActionDialog implements AutoCloseable {
  private final String userName;
  private final AuthMethod[] methods;
  private final JComboBox<AuthMethod> methodBox;

  AuthSettingsDialog(Credentials credentials) {
    userName = credentials.getUser();
    // Order matters: index 1 must be the KeyPanel for the initial selection below.
    methods = new AuthMethod[] {new PasswordPanel(), new KeyPanel()};
    methodBox = new JComboBox<>(methods);
    CardLayout cards = new CardLayout();
    JPanel cardPanel = new JPanel(cards);
    for (AuthMethod method : methods) {
      method.load(credentials);
      // Cards are keyed by label, so each method's label must differ.
      cardPanel.add(method.getComponent(), method.getLabel());
    }
    methodBox.setSelectedIndex(credentials instanceof KeyCredentials ? 1 : 0);
    // The first card is shown here because setSelectedIndex ran before the listener was added.
    cards.show(cardPanel, ((AuthMethod)methodBox.getSelectedItem()).getLabel());
    methodBox.addActionListener(e -> cards.show(cardPanel, ((AuthMethod)methodBox.getSelectedItem()).getLabel()));
    add(methodBox, BorderLayout.NORTH);
    add(cardPanel, BorderLayout.CENTER);
  }

  /** The credentials of the chosen method, for the user the dialog was opened with. */
  Credentials updateDefaultButton() {
    Credentials result = ((AuthMethod)methodBox.getSelectedItem()).getSettings();
    // The user from the credentials the dialog opened with overrides whatever the method set.
    result.setUser(userName);
    return result;
  }

  @Override
  public void close() {
    for (AuthMethod method : methods) method.clear();
  }

  /** The UTF-8 bytes of a password; the characters are zeroed. */
  static byte[] encodePassword(char[] password) {
    // The backing array can be longer than the bytes written, so only the first limit bytes are
    // copied; e.g. "pä" gives 3 bytes.
    ByteBuffer encoded = StandardCharsets.UTF_8.encode(CharBuffer.wrap(password));
    byte[] result = Arrays.copyOf(encoded.array(), encoded.limit());
    // Both the buffer and the caller's array are zeroed, so the caller must not reuse password
    // afterwards.
    Arrays.fill(encoded.array(), (byte)0);
    Arrays.fill(password, '\0');
    return result;
  }

  /** Sign-in with a private key file, protected by an optional passphrase. */
  private static final class KeyPanel implements AuthMethod {
    private final JTextField keyField = new JTextField(30);
    private final JPasswordField passphraseField = new JPasswordField(20);
    private final JPanel panel;
    /**
     * Kept from load so getSettings can build credentials before the dialog sets the user.
     */
    private String user = "";

    KeyPanel() {
      FormBuilder b = new FormBuilder(2);
      b.addFixedText("Private key file: ");
      b.addHorizontal(keyField);
      b.addFixedText("Passphrase: ");
      b.addHorizontal(passphraseField);
      b.addRowSpacer();
      panel = b.createPanel();
    }

    @Override
    public String getLabel() {
      return "Private key";
    }

    @Override
    public String toString() {
      return getLabel();
    }

    @Override
    public void load(Credentials credentials) {
      user = credentials.getUser();
      // Only key credentials fill the key path; the passphrase is never loaded back into its
      // field.
      if (credentials instanceof KeyCredentials) keyField.setText(((KeyCredentials)credentials).key);
    }

    @Override
    public void clear() {
      passphraseField.setText("");
    }

    @Override
    public JComponent getComponent() {
      return panel;
    }

    @Override
    public Credentials getSettings() {
      // The key path is trimmed; getPassword returns a copy, which encodePassword then zeroes.
      return new KeyCredentials(user, keyField.getText().trim(), encodePassword(passphraseField.getPassword()));
    }
  }
}
