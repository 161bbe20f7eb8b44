package com.alvero.settings;

/**
 * A component kept in a text file of its own: initAll hands the stored text to setPath, and
 * saving writes getDescription().
 */
public interface FileRegistry extends Persistable, Described {
  void setPath(String text);
}
