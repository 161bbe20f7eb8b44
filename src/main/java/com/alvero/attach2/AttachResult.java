/*
 * Holds the outcome of an attach: a port, plus one error code for the 32-bit try and one for the
 * 64-bit try. A code of zero means that try succeeded. hasError reports a failure if either code
 * is non-zero. getErrorMessage turns the codes into text through messageForCode.
 */
package com.alvero.attach2;

import com.google.gson.annotations.SerializedName;
import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;

public class AttachResult {
    /**
     * Zero means success, and codes 31 to 39 have their own messages in messageForCode. Any other
     * code still gets a generic message.
     */
    public static final int NO_ERROR = 0;
    public static final int ERROR_NATIVE_LOAD = 31;
    public static final int ERROR_JARS = 32;
    public static final int ERROR_ARGS = 33;
    public static final int ERROR_ATTACH = 34;
    public static final int ERROR_TIMEOUT = 35;
    public static final int ERROR_TERMINATED = 36;
    public static final int ERROR_JAVA_NOT_FOUND = 37;
    public static final int ERROR_IBM = 38;
    public static final int ERROR_VERSION = 39;

    @SerializedName("port")
    public int port;

    @SerializedName("error32")
    public int error32 = 0;

    @SerializedName("error64")
    public int error64 = 0;

    public int getPort() {
        return port;
    }

    public boolean hasError() {
        return error32 != 0 || error64 != 0;
    }

    @NotNull
    public String getErrorMessage() {
        // Only call this when at least one code is non-zero; otherwise Asserts.fail is reached.
        if (!hasError())
            Asserts.fail();

        // When just one code is set, only its message is returned, with no header: error32=0 and
        // error64=35 gives "Attach failed: timeout". When both are set, each message gets a header
        // naming its bitness.
        if (error32 == 0) {
            return messageForCode(error64);
        } else if (error64 == 0) {
            return messageForCode(error32);
        } else {
            return "Cannot attach the profiler agent to the JVM as to a 32-bit process:\n" +
                    messageForCode(error32) + "\n" +
                    "Cannot attach the profiler agent to the JVM as to a 64-bit process:\n" +
                    messageForCode(error64);
        }
    }

    @NotNull
    private String messageForCode(int code) {
        switch (code) {
            case ERROR_NATIVE_LOAD:
                return "Attach failed: Java native attach library failed to load";
            case ERROR_JARS:
                return "Attach failed: attach JARs not found";
            case ERROR_ARGS:
                return "Attach failed: invalid args";
            case ERROR_ATTACH:
                return "Attach failed";
            case ERROR_TIMEOUT:
                return "Attach failed: timeout";
            case ERROR_TERMINATED:
                return "Attach failed: process terminated";
            case ERROR_JAVA_NOT_FOUND:
                return "Attach failed: Java executable not found";
            case ERROR_IBM:
                return "Attach failed: cannot attach to this IBM Java version";
            case ERROR_VERSION:
                return "Attach failed: unsupported Java version";
            default:
                // The raw code is kept in the text, so code 40 gives "Attach failed (code 40)".
                return "Attach failed (code " + code + ")";
        }
    }
}
