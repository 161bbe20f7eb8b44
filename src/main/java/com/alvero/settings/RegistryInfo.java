package com.alvero.settings;

/** A stored component that the workspace writes back; reset runs just before each write. */
public interface RegistryInfo extends RegistryType {
  /** Prepares the state for writing; components whose state is always ready keep this. */
  default void reset() {
  }
}
