/*
 * Repository whose logs come from a remote server: it persists the server configuration alongside
 * the local path, picks the icon from the configuration's concrete type and roots its log tree in
 * a MasterSync over itself.
 */
package com.alvero.youmonitor.repository;

import com.google.gson.annotations.SerializedName;
import com.alvero.ui.IconCache;
import com.alvero.youmonitor.log.LogSource;
import com.alvero.youmonitor.log.MasterSync;

import org.jetbrains.annotations.NotNull;

import java.io.File;

import javax.swing.Icon;

public class ServerRepository extends Repository {
    @SerializedName("serverConfig")
    /*nn*/ final ServerConfig serverConfig;

    public ServerRepository(@NotNull File path, @NotNull com.alvero.youmonitor.repository.model.Repository descriptor,
                            @NotNull ServerConfig serverConfig)
    {
        super(path, descriptor);
        this.serverConfig = serverConfig;
    }

    public @NotNull ServerConfig getServerConfig() {
        return serverConfig;
    }

    @NotNull @Override public Icon getIcon() {
        // Jenkins and TeamCity configurations get their own icons; PlainServer and any other
        // subclass fall back to the generic remote icon.
        if (serverConfig instanceof JenkinsServer) {
            return IconCache.loadIcon("/jenkins-16.png");
        }
        else if (serverConfig instanceof TeamCityServer) {
            return IconCache.loadIcon("/teamcity-16.png");
        }
        else {
            return IconCache.loadIcon("/remote.png");
        }
    }

    @Override @NotNull
    public LogSource createRoot() {
        return new MasterSync(this);
    }
}
