/*
 * Payload naming the server; RepositoryController fetches it once at construction and shows it in
 * toString.
 */
package com.alvero.youmonitor.repository.model;

import com.google.gson.annotations.SerializedName;

public class ServerInfo implements ApiMessage {

    @SerializedName("serverName")
    public final String serverName;

    public ServerInfo(String serverName) {
        this.serverName = serverName;
    }
}
