/*
 * Reads, replaces and removes a text annotation stored after the snapshot data. The annotation is
 * found by working backwards from the end of the file: the last marker-length bytes must equal the
 * marker, and the four bytes before them give the annotation length. Every read failure yields -1
 * or null rather than an exception.
 */
package com.alvero.snapshot;

import com.alvero.snapshot.io.FileOutputBuffer;
import com.alvero.util.FileUtils2;
import com.alvero.util.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stores short user-written annotation to snapshot file.
 * File format layout:
 * |=- snapshot data -=||-= blob with annotation =-||-= 4 bytes with annotation length =-||-= magic =-|
 */
public final class SnapshotAnnotations {
    private static final String MAGIC_MARKER = "ANNOTATED_ALVERO_SNAPSHOT";

    private static long findAnnotationOffset(@NotNull File file) {
        try {
            // magicPosition is the start of the length field: the file length minus the marker
            // length minus 4. Example: a 1000-byte file with the 25-byte marker gives 971, and a
            // stored length of 20 puts the annotation at 951.
            long magicPosition = getMagicPosition(file);
            BinaryReader reader = new BinaryReader(file, 1048576, magicPosition);
            try {
                int length = reader.getBlockSize();
                // A negative length means there is no annotation.
                if (length < 0) {
                    return -1L;
                } else {
                    byte[] markerBytes = new byte["ANNOTATED_ALVERO_SNAPSHOT".length()];
                    reader.readFully(markerBytes, markerBytes.length);
                    if (!"ANNOTATED_ALVERO_SNAPSHOT".equals(StringUtils.fromBytes(markerBytes))) {
                        return -1L;
                    } else {
                        long offset = magicPosition - (long) length;
                        // A length larger than the data before the field is treated as no
                        // annotation.
                        return offset >= 0L ? offset : -1L;
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            return -1L;
        }
    }

    private static long getMagicPosition(@NotNull File file) {
        return file.length() - "ANNOTATED_ALVERO_SNAPSHOT".length() - 4L;
    }

    @Nullable
    public static String readAnnotation(@NotNull File snapshotFile) {
        long offset = findAnnotationOffset(snapshotFile);
        if (offset == -1L) {
            return null;
        } else {
            try {
                BinaryReader reader = new BinaryReader(snapshotFile, 1048576, offset);

                String text;
                try {
                    // The text runs from the offset up to the length field, and the bound keeps
                    // the array size within int range.
                    long textLength = getMagicPosition(snapshotFile) - offset;
                    if (textLength >= 0L && textLength <= 2147483647L) {
                        byte[] textBytes = new byte[(int) textLength];
                        reader.readFully(textBytes, textBytes.length);
                        text = StringUtils.fromBytes(textBytes);
                        return text;
                    }
                    text = null;
                } finally {
                    reader.close();
                }

                return text;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Returns where the snapshot data ends: the annotation offset when an annotation exists,
     * otherwise the whole file length.
     */
    public static long getAnnotationLength(@NotNull File file) {
        long offset = findAnnotationOffset(file);
        return offset == -1L ? file.length() : offset;
    }

    public static void writeAnnotation(@NotNull File snapshotFile, @Nullable String annotation) throws IOException {
        try (RandomAccessFile snapshotFileAccess = new RandomAccessFile(snapshotFile, "rw")) {
            long offset = findAnnotationOffset(snapshotFile);
            // Cutting the file at the old annotation offset first means a new write replaces the
            // annotation instead of stacking a second one.
            if (offset != -1L) {
                snapshotFileAccess.setLength(offset);
            }

            // A null or empty annotation leaves the file with no annotation, which is how an
            // annotation is removed.
            if (StringUtils.isEmpty(annotation)) {
                return;
            }

            try (FileOutputBuffer outputStream = new FileOutputBuffer(snapshotFileAccess, true)) {
                byte[] annotationCode = StringUtils.toBytes(annotation);

                for (byte b : annotationCode) {
                    outputStream.writeByte(b);
                }

                // Written after the text and before the marker, so findAnnotationOffset can read
                // it at a fixed distance from the end of the file.
                outputStream.writeInt(annotationCode.length);
                byte[] marker = StringUtils.toBytes(MAGIC_MARKER);

                for (byte b : marker) {
                    outputStream.writeByte(b);
                }
            }
        }
    }

    public static boolean isAnnotatable(@NotNull File file) {
        // Decided from the file name alone.
        return FileUtils2.isSnapshotName(file.getName());
    }

    @NotNull
    public static String getUnsupportedMessage(@NotNull File file) {
        String message = "File " + file.getName() + " cannot be annotated.\nAnnotation is supported for .snapshot files only.";
        if (message == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return message;
        }
    }
}
