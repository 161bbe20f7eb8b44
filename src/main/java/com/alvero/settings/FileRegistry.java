/*
 * Adds readText to the Persistable and Described contracts, so a single component both loads
 * itself from plain text and saves itself as plain text.
 */
package com.alvero.settings;

/**
 * A component kept in a text file of its own: initAll hands the stored text to readText, and
 * saving writes getDescription().
 */
public interface FileRegistry extends Persistable, Described {
  void readText(String text);
}
