/*
 * Answers one JSON request per serve call. It reads a single object from the input, picks an
 * action by its "cmd" string, passes the "params" element to that action, and writes the result
 * back wrapped as {"out": ...}. The actions report host system properties, list local JVMs, or
 * attach to a JVM by pid. main serves one request over standard input and output.
 */
package com.alvero.j.rpc;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.alvero.attach.JvmAttacher2;
import com.alvero.attach.JvmEnumerator;
import com.alvero.attach2.AttachParams;
import com.alvero.attach2.AttachResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommandServer {

  private final Gson gson = new Gson();

  public static void main(String... args) throws Exception {
    new CommandServer().serve(System.in, System.out);
  }

  public void serve(@NotNull InputStream in, @NotNull OutputStream out) throws Exception {
    JsonReader r = new JsonReader(new InputStreamReader(in));
    JsonWriter w = new JsonWriter(new OutputStreamWriter(out));
    JsonObject request = gson.fromJson(r, JsonObject.class);
    // A request without a "cmd" member yields a null primitive here and fails with a
    // NullPointerException. The params element is read only by attachToVm.
    Object result = dispatch(request.getAsJsonPrimitive("cmd").getAsString(), request.get("params"));
    JsonObject response = wrapResult(result);
    gson.toJson(response, w);
    // OutputStreamWriter buffers its output, so without this flush the response may never reach
    // the stream.
    w.flush();
  }

  @NotNull
  private Object dispatch(@NotNull String action, JsonElement params) throws Exception {
    if (action.equals("getHostInfo")) {
      Object result = collectSystemProperties();
      return result;
    } else {
      if (action.equals("getVmInfos")) {
        List<?> result = new JvmEnumerator().collect();
        return result;
      } else {
        if (action.equals("attachToVm")) {
          AttachParams request = gson.fromJson(params, AttachParams.class);
          // If the attach reports no error, the port comes from waitForMarker with the argument 30
          // and the same pid. On error the result is returned with its port left unset.
          AttachResult result = JvmAttacher2.attachWithOverrides(request.getPid(), request.getOptions(), request.getJava32(), request.getJava64(), false);
          if (!result.hasError()) {
            result.port = JvmAttacher2.waitForMarker(30, request.getPid());
          }
          return result;
        } else {
          throw new Exception("Unknown command: " + action);
        }
      }
    }
  }

  public JsonObject wrapResult(@Nullable Object result) {
    JsonObject out = new JsonObject();
    out.add("out", gson.toJsonTree(result));
    return out;
  }

  @NotNull
  private Object collectSystemProperties() {
    HashMap<String, String> out = new HashMap<>();
    Set<Map.Entry<Object, Object>> entries = System.getProperties().entrySet();
    for (Map.Entry<Object, Object> en: entries) {
      Object k = en.getKey();
      Object v = en.getValue();
      if (k instanceof String && v instanceof String) {
        out.put((String) k, (String) v);
      }
    }
    return out;
  }

}
