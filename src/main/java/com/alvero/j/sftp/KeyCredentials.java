/*
 * Key-based credentials: a user, a key string, and a passphrase that is stored only in its
 * XorBase64Codec-encoded form. getPassPhrase decodes it on each call.
 */
package com.alvero.j.sftp;

import com.google.gson.annotations.SerializedName;
import com.alvero.util.XorBase64Codec;
import org.jetbrains.annotations.NotNull;

import java.util.Arrays;

public final class KeyCredentials implements Credentials {

  @SerializedName("user")
  private String user;

  @SerializedName("key")
  public final String key;

  @SerializedName("passPhrase")
  private final String passPhrase;

  public KeyCredentials(@NotNull String user, @NotNull String key, @NotNull byte[] passPhrase) {
    this.user = user;
    this.key = key;
    this.passPhrase = XorBase64Codec.encodeToString(passPhrase);
    // The caller's passphrase array is zeroed after encoding, so its bytes are gone once it has
    // been passed in.
    Arrays.fill(passPhrase, (byte) 0);
  }

  @NotNull
  public final byte[] getPassPhrase() {
    return XorBase64Codec.decodeToBytes(passPhrase);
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
  public KeyCredentials duplicate() {
    // The array decoded by getPassPhrase goes straight to the constructor, which zeroes it after
    // encoding it again.
    return new KeyCredentials(user, key, getPassPhrase());
  }

  @Override
  @NotNull
  public Credentials copy() {
    return duplicate();
  }

}
