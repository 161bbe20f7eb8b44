/*
 * Implementation whose callbacks do nothing beyond rejecting null, so subclasses override only
 * what they need, as DeleteVisitor overrides file and exit handling.
 */
package com.alvero.util;

import java.io.File;

public class FileVisitorAdapter implements FileVisitor2 {
  @Override
  public void onFile(File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
  }

  @Override
  public void onDirectoryEnter(File dir) {
    if (dir == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
  }

  @Override
  public void onDirectoryExit(File dir) {
    if (dir == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
  }
}
