/*
 * Reads and writes a text annotation on a snapshot file by delegating to SnapshotAnnotations after
 * checking whether the file supports annotations.
 */
package com.alvero.api;

import com.alvero.snapshot.SnapshotAnnotations;

import java.io.File;

public class Annotations {
    private Annotations() {
    }

    public static String readAnnotation(File file) {
        if (file == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            // An unsupported file gives null when reading, whereas writeAnnotation throws an
            // Exception that carries SnapshotAnnotations' explanation.
            return !SnapshotAnnotations.isAnnotatable(file) ? null : SnapshotAnnotations.readAnnotation(file);
        }
    }

    public static void writeAnnotation(File file, String annotation) throws Exception {
        if (file == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (!SnapshotAnnotations.isAnnotatable(file)) {
            throw new Exception(SnapshotAnnotations.getUnsupportedMessage(file));
        } else {
            SnapshotAnnotations.writeAnnotation(file, annotation);
        }
    }
}
