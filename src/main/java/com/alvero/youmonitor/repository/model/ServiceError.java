/*
 * Error payload pairing a message with a numeric code; requestMessage turns a non-null one into a
 * ServiceException carrying both.
 */
package com.alvero.youmonitor.repository.model;

import com.google.gson.annotations.SerializedName;
import org.jetbrains.annotations.NotNull;

public class ServiceError {

    @SerializedName("message")
    public final String message;

    @SerializedName("code")
    public final int code;

    public ServiceError(@NotNull String message, int errorCode) {
        this.message = message;
        code = errorCode;
    }
}
