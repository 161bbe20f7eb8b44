/*
 * Covers applications with no dedicated patcher. It passes null for both labels to the parent,
 * reports the generic server type and no session name, and supplies help text that tells the user
 * to add the JVM option by hand. patchFile and getFileFilter always throw
 * UnsupportedOperationException, so this type must not be routed into file selection or patching.
 */
package com.alvero.config;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GenericJvmConfigurator extends StartupScript {
  public static final String HELP_TITLE = "To enable profiling in your Java application, add the following JVM option:";
  /**
   * HELP_MESSAGE refers to the same string as HELP_TITLE.
   */
  public static final String HELP_MESSAGE = HELP_TITLE;
  public static final String HELP_INSTRUCTIONS = "The way of adding the option depends on the application. This can be done:\n\n" +
      "- by editing the application's startup script\n" +
      "- by editing the application's configuration file\n" +
      "- via an administrative control panel, etc.\n\n" +
      "If you have difficulties in finding how to specify the JVM options for your application,\n" +
      "please consult its documentation.\n";

  public GenericJvmConfigurator() {
    super(null, null);
  }

  @NotNull
  @Override
  public ServerType getServerType() {
    ServerType serverType = ServerType.GENERIC;
    if (serverType == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return serverType;
  }

  @Nullable
  @Override
  public String getSessionName() {
    return null;
  }

  @Override
  public boolean patchFile(File file) {
    throw new UnsupportedOperationException();
  }

  @Override
  @NotNull
  public FileFilter getFileFilter() {
    throw new UnsupportedOperationException();
  }
}
