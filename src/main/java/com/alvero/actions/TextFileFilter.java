/*
 * File chooser filter that shows directories, so the user can navigate, and files whose names end
 * in .txt, under the description "Text files (*.txt)".
 */
package com.alvero.actions;

import com.alvero.util.FileUtils2;

import java.io.File;

import javax.swing.filechooser.FileFilter;

final class TextFileFilter extends FileFilter {
    @Override
    public boolean accept(File file) {
        return file.isDirectory() || FileUtils2.nameEndsWith(file, ".txt");
    }

    @Override
    public String getDescription() {
        return "Text files (*.txt)";
    }
}
