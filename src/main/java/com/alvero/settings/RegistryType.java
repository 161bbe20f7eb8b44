/*
 * Names a component's config file; for example, name "settings" with extension ".xml" gives
 * settings.xml.
 */
package com.alvero.settings;

/** A component stored in the config directory as the file getName() + getFileExtension(). */
public interface RegistryType extends Lifecycle {
  String getName();

  String getFileExtension();
}
