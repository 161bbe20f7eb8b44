package com.alvero.ide;

import org.jetbrains.annotations.NotNull;

/**
 * Holds an IDE kind together with its plugin installer.
 */
final class ActionRequest {
  @NotNull IdeKind ide;

  IdePluginInstaller installer;
}
