/*
 * Holds HTTP Basic credentials for a server and writes the Authorization header onto outgoing
 * requests. Only the user name and the codec-encoded password are serialized by Gson. The header
 * string is built from them on the first applyTo call and then reused for the life of this
 * instance.
 */
package com.alvero.youmonitor.repository;

import com.google.gson.annotations.SerializedName;
import com.alvero.util.StringUtils;
import com.alvero.util.XorBase64Codec;
import com.alvero.util.http.HttpRequest;

import org.jetbrains.annotations.NotNull;

import java.util.Arrays;
import java.util.Base64;

public final class BasicAuth {
    @SerializedName("user")
    private final String username;

    @SerializedName("password")
    private final String encodedPassword;

    private transient String cachedHeader;

    public BasicAuth(@NotNull String username, @NotNull byte[] passwordBytes) {
        this.username = username;
        // The caller's array is zeroed right after encoding, so callers must not rely on
        // passwordBytes keeping its contents afterwards.
        encodedPassword = XorBase64Codec.encodeToString(passwordBytes);

        // do not keep the plain password in memory
        Arrays.fill(passwordBytes, (byte)0);
    }

    public final @NotNull byte[] getPassword() {
        return XorBase64Codec.decodeToBytes(encodedPassword);
    }

    public @NotNull String getUser() {
        return username;
    }

    private @NotNull String buildAuthorizationHeader() {
        if (cachedHeader == null) {
            String user = getUser();
            byte[] pwd = getPassword();

            byte[] userPassword;
            {
                // The header value is base64 of "user:password"; for ASCII user bob and password
                // pw that gives "Basic Ym9iOnB3".
                byte[] userBytes = StringUtils.toBytes(user + ":");
                userPassword = new byte[userBytes.length + pwd.length];
                System.arraycopy(userBytes, 0, userPassword, 0, userBytes.length);
                System.arraycopy(pwd, 0, userPassword, userBytes.length, pwd.length);
            }

            // Caching is possible because both source fields are final; the field is transient, so
            // Gson never writes it out.
            cachedHeader = "Basic " + Base64.getEncoder().encodeToString(userPassword);

            Arrays.fill(pwd, (byte)0);
            Arrays.fill(userPassword, (byte)0);
        }

        return cachedHeader;
    }

    public void applyTo(@NotNull HttpRequest request) {
        request.setHeader("Authorization", buildAuthorizationHeader());
    }
}
