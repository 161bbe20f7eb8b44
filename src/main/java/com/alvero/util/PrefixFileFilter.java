/*
 * Accepts only regular files whose name, not full path, starts with the prefix, so a directory
 * with a matching name is rejected.
 */
package com.alvero.util;

import java.io.File;
import java.io.FileFilter;

final class PrefixFileFilter implements FileFilter {
  final String prefix;

  PrefixFileFilter(String prefix) {
    this.prefix = prefix;
  }

  @Override
  public boolean accept(File candidate) {
    return candidate.isFile() && candidate.getName().startsWith(prefix);
  }
}
