/*
 * Common contract for login credentials: a user name that can be changed, and a copy operation.
 */
package com.alvero.j.sftp;

import org.jetbrains.annotations.NotNull;

public interface Credentials {

  @NotNull
  String getUser();

  void setUser(@NotNull String user);

  @NotNull
  Credentials copy();

}
