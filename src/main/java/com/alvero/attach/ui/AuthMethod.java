/*
 * One sign-in choice of the SSH authentication dialog: a label, a Swing component, and conversion
 * between Credentials and the component's fields.
 */
package com.alvero.attach.ui;

import com.alvero.j.sftp.Credentials;

import javax.swing.JComponent;

/**
 * One way to sign in to an SSH host in the authentication settings dialog.
 */
interface AuthMethod {
  String getLabel();

  /** Fills the fields from the credentials, as far as they are of this method's kind. */
  void load(Credentials credentials);

  /** Clears secrets from the fields. */
  void clear();

  JComponent getComponent();

  Credentials getSettings();
}
