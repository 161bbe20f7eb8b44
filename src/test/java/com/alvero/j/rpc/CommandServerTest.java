/*
 * Sends a single JSON request to CommandServer.serve through in-memory streams and parses the
 * reply, returning its "out" member. The tests check that getHostInfo reports this JVM's
 * java.version, that getVmInfos lists a running agent JVM by its pid, and that an unknown command
 * fails with its name.
 */
package com.alvero.j.rpc;

import com.alvero.api.StandInAgentJvm;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The -host-server requests that the remote flow sends over SSH: one JSON request in, one answer out.
 */
class CommandServerTest {
  private static JsonElement call(String request) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new CommandServer().serve(new ByteArrayInputStream(request.getBytes(StandardCharsets.UTF_8)), out);
    // The reply is parsed as a JSON object and only its "out" member is returned, so a reply
    // without it gives null and the caller's getAs... call fails.
    return JsonParser.parseString(out.toString("UTF-8")).getAsJsonObject().get("out");
  }

  @Test
  void hostInfoAndJvmListAnswerAsJson() throws Exception {
    JsonObject host = call("{\"cmd\":\"getHostInfo\"}").getAsJsonObject();
    assertEquals(System.getProperty("java.version"), host.get("java.version").getAsString());

    // try-with-resources keeps the agent JVM alive only while getVmInfos is called, and it is
    // closed afterwards.
    try (StandInAgentJvm jvm = new StandInAgentJvm("")) {
      JsonArray vms = call("{\"cmd\":\"getVmInfos\"}").getAsJsonArray();
      assertTrue(vms.toString().contains(Long.toString(jvm.pid())), vms.toString());
    }
    // An unknown command comes out as an exception thrown from serve, not as an error inside the
    // reply.
    Exception e = assertThrows(Exception.class, () -> call("{\"cmd\":\"reboot\"}"));
    assertEquals("Unknown command: reboot", e.getMessage());
  }
}
