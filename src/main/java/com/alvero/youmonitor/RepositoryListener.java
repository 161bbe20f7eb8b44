/*
 * Callbacks that RepositoryManager fires when repositories are added or removed and when
 * log-source handles are opened or closed. Each default does nothing, so implementers override
 * only what they need.
 */
package com.alvero.youmonitor;

import com.alvero.youmonitor.log.LogSourceModel;
import com.alvero.youmonitor.repository.Repository;
import org.jetbrains.annotations.NotNull;

public interface RepositoryListener
{
  default void onRepositoryAdded(@NotNull Repository descriptor) {
  }

  default void onRepositoryRemoved(@NotNull Repository descriptor) {
  }

  default void onHandleOpened(@NotNull LogSourceModel handle) {
  }

  default void onHandleClosed(@NotNull LogSourceModel handle) {
  }
}
