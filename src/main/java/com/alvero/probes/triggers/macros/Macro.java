package com.alvero.probes.triggers.macros;

/**
 * One ${NAME option} of a message template. Each subclass declares a static NAME and a static
 * MacroOption[] OPTIONS, and takes its option in a (String) constructor when it has options.
 */
public abstract class Macro {
  /**
   * Writes the macro's value. The method arguments describe the probed call, and methodSignature
   * is null outside a call.
   */
  public abstract void expand(Writer writer, Object thisObject, Class clazz, String methodName, String methodSignature,
                              String paramTypes, Object[] params, Object retValue, Throwable exception);
}
