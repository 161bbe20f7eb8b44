/*
 * Callbacks for a directory walk: onFile for non-directories, and a pair of calls around each
 * subdirectory's contents.
 */
package com.alvero.util;

import java.io.File;

public interface FileVisitor2 {
  void onFile(File f);

  void onDirectoryEnter(File dir);

  void onDirectoryExit(File dir);
}
