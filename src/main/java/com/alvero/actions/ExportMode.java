/*
 * Enumerates three export choices, each pairing an ExportFormat with the menu text shown for it;
 * two of them use TXT, so the format alone does not identify a mode.
 */
package com.alvero.actions;

import com.alvero.export.ExportFormat;

public enum ExportMode {
    BYTES_TO_BINARY_FILE(ExportFormat.BINARY, "Export bytes to binary file..."),
    TEXT_TO_UTF8(ExportFormat.TXT, "Export entire string to text file (UTF-8)..."),
    VALUES_AS_TEXT(ExportFormat.TXT, "Export array elements to text file (one element per line)...");

    public final ExportFormat format;
    public final String description;

    /**
     * Both arguments are required, and a null format or description is rejected with
     * IllegalArgumentException.
     */
    private ExportMode(ExportFormat format, String description) {
        if (format == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (description == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.format = format;
        this.description = description;
    }
}
