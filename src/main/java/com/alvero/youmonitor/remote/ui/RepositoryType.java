/*
 * Repository kinds shown as tiles on the type page. Each has a label with an embedded line break
 * and an icon loaded through IconCache when the constants are created.
 */
package com.alvero.youmonitor.remote.ui;

import com.alvero.ui.IconCache;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

enum RepositoryType {
  JENKINS("Jenkins\nserver", "/jenkins-32.png"),
  LOCAL_REPOSITORY("Local\ndirectory", "/open-32.png"),
  TEAMCITY("TeamCity\nserver", "/teamcity-32.png"),
  ALVERO_SERVER("Repository\nsharing service", "/profile-remote.png");

  final String label;
  final Icon icon;

  RepositoryType(final @NotNull String label, final @NotNull String iconPath) {
    this.label = label;
    icon = IconCache.loadIcon(iconPath);
  }

}
