/*
 * Versioned endpoint paths that RepositoryController passes to ServerConfig.createRequest when
 * building each call.
 */
package com.alvero.youmonitor.repository2;

public final class ApiPaths {
    public static final String PING_PATH = "/v1/ping";
    public static final String INFO_PATH = "/v1/info";
    public static final String REPOSITORIES_PATH = "/v1/repositories";
    public static final String SYNC_PATH = "/v1/sync";
}
