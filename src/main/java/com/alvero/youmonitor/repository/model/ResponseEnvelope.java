/*
 * Wraps a reply as either a message or an error: each factory sets exactly one of the two, and the
 * message is kept as a Gson JSON tree so the reader chooses its concrete type only when calling
 * parseMessage. RepositoryController deserializes the envelope, checks getError first, and then
 * parses the message with the class it expects.
 */
package com.alvero.youmonitor.repository.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.repository2.ErrorCode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ResponseEnvelope {

    @SerializedName("message")
    private final JsonElement message;

    @SerializedName("error")
    private final ServiceError error;

    private ResponseEnvelope(JsonElement message, ServiceError error) {
        this.message = message;
        this.error = error;
    }

    @NotNull
    public static ResponseEnvelope fromErrorDetails(@NotNull ErrorCode errorCode) {
        ResponseEnvelope response = fromError(errorCode.message, errorCode.code);
        return response;
    }

    @NotNull
    public static ResponseEnvelope fromError(@NotNull String message, int errorCode) {
        ResponseEnvelope response = new ResponseEnvelope(null, new ServiceError(message, errorCode));
        return response;
    }

    @NotNull
    public static ResponseEnvelope fromMessage(@NotNull ApiMessage message, @NotNull Gson gson) {
        ResponseEnvelope response = new ResponseEnvelope(gson.toJsonTree(message), null);
        return response;
    }

    public ServiceError getError() {
        return error;
    }

    /**
     * Returns null when no message is present, as in any envelope built by the error factories.
     */
    @Nullable
    public <T extends ApiMessage> T parseMessage(@NotNull Class<T> cls, @NotNull Gson gson) {
        return message == null ? null : gson.fromJson(message, cls);
    }
}
