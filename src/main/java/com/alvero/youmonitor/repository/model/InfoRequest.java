package com.alvero.youmonitor.repository.model;

/**
 * Has no fields; setting it in a SyncRequest asks for repository info.
 */
public class InfoRequest {
}
