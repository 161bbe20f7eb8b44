/*
 * Keeps the remote host settings for the current workspace and converts them to and from JSON with
 * a Gson that routes Credentials through AuthParamsAdapter. As a FileRegistry it is named
 * "remote-hosts" with the extension ".json". readText loads hosts from JSON, and getDescription
 * writes the list back as JSON. Instance ids stay unique because any host with the same id is
 * removed before a new one is added.
 */
package com.alvero.snapshot;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvero.j.command.HostSettings;
import com.alvero.j.sftp.Credentials;
import com.alvero.settings.Described;
import com.alvero.settings.FileRegistry;
import com.alvero.settings.Workspace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Predicate;

public final class RemoteHostStore implements FileRegistry, Described {
    private final static String HOSTS_KEY = "remote-hosts";
    /**
     * The adapter gets this store so it can reuse this Gson for the inner credential objects.
     */
    final Gson gson = (new GsonBuilder()).registerTypeAdapter(Credentials.class, new AuthParamsAdapter(this)).setPrettyPrinting().create();
    private ArrayList<HostSettings> hosts = new ArrayList();

    public static RemoteHostStore instance() {
        RemoteHostStore store = (RemoteHostStore)Workspace.current().requireComponent(RemoteHostStore.class);
        if(store == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return store;
        }
    }

    @Override
    public String getName() {
        if(HOSTS_KEY == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return HOSTS_KEY;
        }
    }

    @Override
    public String getFileExtension() {
        if(".json" == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return ".json";
        }
    }

    /**
     * Receives JSON text. Empty text keeps the current list. Other text
     * replaces it, and a parse failure leaves the list empty.
     */
    @Override
    public void readText(String json) {
        if(json == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if(!json.isEmpty()) {
            // A new list is assigned rather than the old one being cleared. The JSON literal null
            // parses to no array, so nothing is added for it.
            this.hosts = new ArrayList();

            try {
                HostSettings[] parsed = this.gson.fromJson(json, HostSettings[].class);
                if(parsed != null) {
                    Collections.addAll(this.hosts, parsed);
                }
            } catch (Throwable ignored) {
            }

        }
    }

    public synchronized void addHost(HostSettings host) {
        if(host == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            // Adding a host whose id already exists replaces the stored entry and moves it to the
            // end: hosts with ids 1, 2, 3 plus a new id 2 become 1, 3, 2.
            this.removeById(host.getInstanceId());
            this.hosts.add(host);
        }
    }

    public synchronized HostSettings[] getHosts() {
        // The returned array is a copy, so callers can iterate it without holding the lock while
        // other threads add or remove hosts.
        HostSettings[] result = (HostSettings[])this.hosts.toArray(new HostSettings[0]);
        if(result == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return result;
        }
    }

    public synchronized void removeHost(HostSettings host) {
        if(host == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            this.removeById(host.getInstanceId());
        }
    }

    private synchronized void removeById(final int id) {
        this.hosts.removeIf(new Predicate<HostSettings>() {
            public boolean test(HostSettings host) {
                return host.getInstanceId() == id;
            }
        });
    }

    @Override
    public String getDescription() {
        // Produces a JSON array, the same shape that readText parses into HostSettings[].
        String json = this.gson.toJson(this.hosts);
        if(json == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return json;
        }
    }
}
