/*
 * Lists the failures a repository request can report, each pairing a fixed message with a numeric
 * code. A RequestException carries one of them, and RepositoryHandler turns it into an error
 * envelope.
 */
package com.alvero.youmonitor.repository2;

public enum ErrorCode {
    END_TIME_MUST_BE_BIGGER("ranges values must be increasing", 10),
    FILE_NOT_FOUND("file is not found", 20),
    FILE_NOT_SPECIFIED("file is not specified", 30),
    INVALID_PATH("invalid path", 40),
    RANGES_MUST_BE_OF_SIZE_2_OR_GREATER("ranges must be of size 2 or greater", 50),
    RANGES_NOT_SPECIFIED("ranges are not specified", 60),
    REPOSITORY_NOT_FOUND("repository is not found", 70),
    REPOSITORY_NOT_SPECIFIED("repository is not specified", 80),
    SYNC_REQUEST_NOT_SPECIFIED("request is not specified", 90),
    UNKNOWN_SYNC_REQUEST("unknown sync request", 100),
    LICENSE_ERROR("license error", 200);

    public final String message;
    public final int code;

    ErrorCode(String message, int code) {
        // A null message fails while the enum class initializes, so every constant is guaranteed a
        // message.
        if (message == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        this.message = message;
        this.code = code;
    }
}
