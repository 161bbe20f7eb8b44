/*
 * Mirrors a directory walk into a destination tree. Each visited path loses the source root from
 * its absolute path and is rebuilt under the destination root. Directories are then created and
 * files copied through UpdateInstaller.
 */
package com.alvero.ui;

import com.alvero.util.BaseFileVisitor;
import com.alvero.util.StringUtils;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.IOException;

final class TreeCopier extends BaseFileVisitor {
  final String destRoot;
  final String sourceRoot;

  public TreeCopier(String destRoot, String sourceRoot) {
    this.destRoot = destRoot;
    this.sourceRoot = sourceRoot;
  }

  /**
   * Expects the absolute path to begin with sourceRoot: root "/s/" and file "/s/lib/a.jar" give
   * "/d/lib/a.jar" under destRoot "/d/".
   */
  private File toDestination(@NotNull File path) {
    return new File(destRoot, StringUtils.removePrefix(path.getAbsolutePath(), sourceRoot));
  }

  @Override
  public void visitDirectory(@NotNull File path) {
    UpdateInstaller.createDirectory(toDestination(path));
  }

  @Override
  public void visitFile(@NotNull File path) throws IOException {
    File destination = toDestination(path);
    UpdateInstaller.log("cp: " + destination);
    UpdateInstaller.copyFile(path, destination);
  }
}
