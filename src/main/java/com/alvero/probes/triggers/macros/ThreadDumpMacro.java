/*
 * Writes a dump of all live threads from Thread.getAllStackTraces. It ignores every call argument,
 * so it works the same inside and outside a probed call.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.probes.triggers.JavaOnly;

import java.util.Map;

/**
 * Expands ${THREAD_DUMP} to the name, state and stack of every live thread.
 */
@JavaOnly
final class ThreadDumpMacro extends Macro {
  static final String NAME = "THREAD_DUMP";

  static final MacroOption[] OPTIONS = {
    new MacroOption("", "Dump of all threads (name, ID, state, stack trace)")
  };

  @Override
  public final void expand(final Writer writer, final Object thisObject, final Class clazz,
      final String methodName, final String methodSignature, final String paramTypes,
      final Object[] params, final Object retValue, final Throwable exception) {
    // getAllStackTraces takes one snapshot, but the map's iteration order is not defined, so the
    // thread order can differ between dumps.
    for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
      Thread thread = entry.getKey();
      // Uses the same header format as CallbackProxy.getCurrentThreadDump, which dumps only the
      // calling thread.
      writer.write("\"" + thread.getName() + "\" id=" + thread.getId() + " " + thread.getState() + "\n");
      for (StackTraceElement frame : entry.getValue()) {
        writer.write("    at " + frame + "\n");
      }
    }
  }
}
