/*
 * Payload type with no fields, serialized by Gson as an empty object.
 */
package com.alvero.youmonitor.repository.model;

public class EmptyResponse implements ApiMessage {
}
