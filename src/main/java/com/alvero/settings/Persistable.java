/*
 * Marks components that Workspace.saveAll and disposeAll write back to disk.
 */
package com.alvero.settings;

public interface Persistable extends RegistryInfo {
}
