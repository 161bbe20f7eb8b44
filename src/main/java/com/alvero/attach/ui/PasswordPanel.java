/*
 * Password form for an authentication method: it shows a single password field, fills it from
 * stored credentials and turns its contents back into password credentials. The user name is not
 * edited here; it is kept from the last load and reused when the result is built.
 */
package com.alvero.attach.ui;

import com.alvero.j.sftp.Credentials;
import com.alvero.j.sftp.PasswordCredentials;
import com.alvero.ui.FormBuilder;
import com.alvero.util.StringUtils;

import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.jetbrains.annotations.NotNull;

class PasswordPanel implements AuthMethod {
    final JPasswordField passwordField;
    private final JPanel panel;
    /**
     * Empty until load is called; buildValue uses whatever user name was loaded last.
     */
    private String userName = "";

    public PasswordPanel() {
        passwordField = new JPasswordField(20);
        FormBuilder formBuilder = new FormBuilder(2);
        formBuilder.addFixedText("Password: ");
        formBuilder.addHorizontal(passwordField);
        formBuilder.addRowSpacer();
        panel = formBuilder.createPanel();
    }

    @Override
    @NotNull
    public String getLabel() {
        return "Password";
    }

    @Override
    public String toString() {
        return getLabel();
    }

    @Override
    public void load(@NotNull Credentials credentials) {
        this.userName = credentials.getUser();
        // Credentials of another kind still update the user name but leave the password field as
        // it was.
        if (!(credentials instanceof PasswordCredentials)) {
            return;
        } else {
            byte[] password = ((PasswordCredentials)credentials).getPassword();
            this.passwordField.setText(StringUtils.decode(password));
            // Zeroes the byte array taken from the credentials once its text has been placed in
            // the field.
            Arrays.fill(password, (byte)0);
        }
    }

    @Override
    public void clear() {
        // Only the password text is reset; the remembered user name stays.
        this.passwordField.setText("");
    }

    @Override
    @NotNull
    public JComponent getComponent() {
        JPanel component = this.panel;
        return component;
    }

    @NotNull
    public PasswordCredentials buildValue() {
        // The field's characters are encoded by AuthSettingsDialog.encodePassword before they go
        // into the new credentials.
        PasswordCredentials credentials = new PasswordCredentials(this.userName, AuthSettingsDialog.encodePassword(this.passwordField.getPassword()));
        return credentials;
    }

    @Override
    @NotNull
    public Credentials getSettings() {
        PasswordCredentials credentials = this.buildValue();
        return credentials;
    }
}
