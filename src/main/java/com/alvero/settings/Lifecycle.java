/*
 * Hooks that the Workspace calls on its components: dependencies that order registration, then
 * activate, then deactivate. All three have empty defaults, so an implementer overrides only what
 * it needs.
 */
package com.alvero.settings;

import java.util.Collections;
import java.util.List;

/**
 * A component held by the Workspace. It names the components it needs, which must be registered
 * before it; activate runs once all components are loaded, deactivate when the workspace is
 * disposed.
 */
public interface Lifecycle {
  /**
   * The default declares no dependencies, so such a component puts no constraint on registration
   * order.
   */
  default List<Class<? extends Lifecycle>> getDependencies() {
    return Collections.emptyList();
  }

  /** Called after every component has been loaded; components without start-up work keep this. */
  default void activate() {
  }

  /** Called when the workspace is disposed; components without resources to release keep this. */
  default void deactivate() {
  }
}
