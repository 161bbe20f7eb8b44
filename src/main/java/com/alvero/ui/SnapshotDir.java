/*
 * Finds and stores the directory used for snapshots. The chosen path is kept as plain text in
 * ProfilerConfig.snapshotDirFile. getSnapshotDir reads that text, falls back to
 * ProfilerConfig.snapshotsDir when reading fails, and creates the directory before returning it.
 */
package com.alvero.ui;

import com.alvero.ProfilerConfig;
import com.alvero.util.CleanupException;
import com.alvero.util.FileUtils2;

import java.io.File;
import java.io.IOException;

public final class SnapshotDir {
    public static File getSnapshotDir() {
        File dir;
        try {
            // The file's whole text is used as the path, without trimming.
            dir = new File(FileUtils2.readFileText(ProfilerConfig.snapshotDirFile));
        } catch (IOException e) {
            dir = getDefaultDir();
        }
        // The directory is created whether it came from the stored setting or from the default.
        FileUtils2.makeDirectories(dir);
        return dir;
    }

    public static File getDefaultDir() {
        return ProfilerConfig.snapshotsDir;
    }

    public static void setSnapshotDir(String dir) {
        if (dir == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        // Creates ProfilerConfig.yjpDir before writing. A write failure is rethrown as a
        // CleanupException that names the file.
        FileUtils2.makeDirectories(ProfilerConfig.yjpDir);
        File snapshotDirFile = ProfilerConfig.snapshotDirFile;
        try {
            FileUtils2.writeText(snapshotDirFile, dir);
        } catch (IOException e) {
            throw new CleanupException("Cannot write " + snapshotDirFile.getAbsoluteFile(), e);
        }
    }
}
