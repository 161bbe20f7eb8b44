/*
 * Records that ImagingLib failed and logs diagnostics about it. Once reportFailure runs, the flag
 * stays true for the rest of the process, and hasFailed exposes it to callers.
 */
package com.alvero.ui;

import com.alvero.util.Assertions;
import com.alvero.util.Log;

import java.lang.reflect.Field;
import java.util.Map;

import sun.awt.image.ImagingLib;

public class ImagingLibWorkarounds {
  public static void reportFailure(final Throwable t) {
    if (t == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    imagingLibFailed = true;
    String useLibStatus;
    try {
      // Reads ImagingLib's static useLib field by reflection. Any Throwable here, including denied
      // access, becomes part of the log text instead of propagating.
      Field useLib = new ImagingLib().getClass().getDeclaredField("useLib");
      useLib.setAccessible(true);
      useLibStatus = String.valueOf(useLib.get(null));
    } catch (final Throwable t2) {
      useLibStatus = "exception happened: " + Assertions.stackTraceOf(t2);
    }
    StringBuilder env = new StringBuilder();
    for (final Map.Entry<String, String> entry : System.getenv().entrySet()) {
      String key = entry.getKey();
      // Only environment variables whose names contain IMLIB are logged; with none found, the log
      // says so explicitly.
      if (!key.contains("IMLIB")) {
        continue;
      }
      env.append("\n    ").append(key).append("=").append(entry.getValue());
    }
    Log.info("error: ImagingLib failed - drawing should fall back to workarounds:"
             + "\n  exception thrown: " + Assertions.stackTraceOf(t).trim()
             + "\n  ImagingLib.useLib status: " + useLibStatus
             + "\n  environment:" + (env.length() == 0 ? " <nothing found>" : env.toString()));
  }

  public static boolean hasFailed() {
    return imagingLibFailed;
  }

  private static boolean imagingLibFailed;
}
