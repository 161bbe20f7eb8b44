/*
 * Marks payload types that ResponseEnvelope can wrap and parse back.
 */
package com.alvero.youmonitor.repository.model;

public interface ApiMessage {
}
