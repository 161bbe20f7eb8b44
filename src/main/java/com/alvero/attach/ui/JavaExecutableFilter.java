/*
 * File chooser filter that shows directories and the Java launcher for the remote OS: java.exe on
 * Windows, java elsewhere, with names compared case-insensitively.
 */
package com.alvero.attach.ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

final class JavaExecutableFilter extends FileFilter {
    final boolean windows;

    JavaExecutableFilter(boolean windows) {
        this.windows = windows;
    }

    @Override
    public boolean accept(File file) {
        return file.isDirectory() || windows && file.getName().equalsIgnoreCase("java.exe") || !windows && file.getName().equalsIgnoreCase("java");
    }

    @Override
    public String getDescription() {
        return windows ? "Java executable (java.exe)" : "Java executable (java)";
    }
}
