/*
 * Password credentials for a user. The password is held as an XorBase64Codec-encoded string and
 * getPassword decodes it on each call.
 */
package com.alvero.j.sftp;

import com.google.gson.annotations.SerializedName;
import com.alvero.util.XorBase64Codec;
import org.jetbrains.annotations.NotNull;

import java.util.Arrays;

public final class PasswordCredentials implements Credentials {

  @SerializedName("user")
  private String user;

  @SerializedName("password")
  private final String password;

  public PasswordCredentials(@NotNull String user, @NotNull byte[] pwd) {
    this.user = user;
    this.password = XorBase64Codec.encodeToString(pwd);
    // Zeroes the caller's array after encoding, so callers must not expect its bytes to survive
    // this call.
    Arrays.fill(pwd, (byte) 0);
  }

  @NotNull
  public final byte[] getPassword() {
    return XorBase64Codec.decodeToBytes(password);
  }

  @Override
  @NotNull
  public String getUser() {
    return user;
  }

  @Override
  public void setUser(@NotNull String user) {
    this.user = user;
  }

  @NotNull
  public PasswordCredentials duplicate() {
    // The array decoded here is consumed, and then zeroed, by the new instance's constructor.
    return new PasswordCredentials(user, getPassword());
  }

  @Override
  @NotNull
  public Credentials copy() {
    return duplicate();
  }

}
