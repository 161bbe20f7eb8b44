/*
 * Each constant names a preference key that stores the last directory used for one kind of file
 * choice. For SNAPSHOT_DIR the default is the canonical path of the snapshot directory; for every
 * other constant it is the canonical path of the user home directory. RememberingFileChooser reads
 * this value to pick its start directory and writes it back when it is removed.
 */
package com.alvero.ui;

import com.alvero.ProfilerConfig;
import com.alvero.settings.StringPreference;
import com.alvero.util.FileUtils2;

import java.io.File;

public enum RememberedDirectory {

  EXPORT_DIR("filechooser.export-directory"),
  SNAPSHOT_DIR("filechooser.snapshot-directory", SnapshotDir.getSnapshotDir()),
  OBFUSCATOR_LOG_DIR("filechooser.obfuscator-log-directory"),
  IDEA_PLUGIN_DIR("filechooser.idea-plugin-directory"),
  NETBEANS_INSTALLATION_DIR("filechooser.netbeans-directory"),
  JDEVELOPER_INSTALLATION_DIR("filechooser.jdeveloper-directory"),
  YM_REPOSITORY_DIR("filechooser.ym-repository-directory"),
  SSH_KEY_DIR("filechooser.ssh-key-directory"),
  OTHER_DIR("filechooser.other-directory");
  final StringPreference preference;

  private RememberedDirectory(String key, File defaultDirectory) {
    this.preference = new StringPreference(key, FileUtils2.canonicalPath(defaultDirectory));
  }

  private RememberedDirectory(String key) {
    this(key, ProfilerConfig.userHomeDir);
  }

}
