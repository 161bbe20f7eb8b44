/*
 * Records method invocations into the T_INVOCATION table. onEnter opens a row and fills in the
 * object, class, method name and parameters. onExit stores the return value and closes that row,
 * so each onEnter is paired with an onExit given the returned row. Values are turned into text:
 * simple types through MacroProcessor, others as class name plus identity hash.
 */
package com.alvero.probes.triggers.actions;

import com.alvero.probes.Table;
import com.alvero.probes.triggers.JavaOnly;
import com.alvero.probes.triggers.MethodListener;
import com.alvero.probes.triggers.macros.MacroProcessor;

@JavaOnly
public final class RecordMethodInvocationAction extends Action {
  /**
   * Reused by both toIdentityHashCodeString methods, which reset it under the instance lock, so
   * appendObject must only run inside them.
   */
  private final StringBuilder myStringBuilder = new StringBuilder();

  public RecordMethodInvocationAction() {
  }

  public int onEnter(final Object object, final Class typed, final String symbol,
                     final Object[] parameters, final boolean recordThis, final boolean recordParameters) {
    final int row = MethodListener.T_INVOCATION.createRow();
    // The row is returned even when ignored, so onExit can make the same check and skip.
    if (Table.shouldIgnoreRow(row)) return row;
    if (recordThis) {
      MethodListener.T_INVOCATION.myObject.setValue(row, object);
    }
    // Prefers the runtime class; typed is used only when object is null.
    Class<?> simplifiedType = object != null ? object.getClass() : typed;
    MethodListener.T_INVOCATION.myClass.setValue(row, simplifiedType);
    MethodListener.T_INVOCATION.myMethodName.setValue(row, symbol);
    if (recordParameters && parameters != null) {
      MethodListener.T_INVOCATION.myParams.setValue(row, toIdentityHashCodeString(parameters));
    }
    return row;
  }

  public void onExit(final int row, final String signature, final Object value, final boolean recordValue, final Throwable exception) {
    if (Table.shouldIgnoreRow(row)) return;
    // With an exception there is no return value to store; closeRow still receives the exception.
    if (recordValue && exception == null) {
      MethodListener.T_INVOCATION.myReturnValue.setValue(row, signature.endsWith("V") ? "<void>" : toIdentityHashCodeString(value)); // void methods and constructors get a placeholder
    }
    MethodListener.T_INVOCATION.closeRow(row, exception);
  }

  @Override
  public void actionPerformed(Object object, Class typed, String symbol, String unstripped, String signature, Object[] parameters, Object value, Throwable exception) {
    // Invocation recording goes only through onEnter and onExit.
    throw new UnsupportedOperationException();
  }

  private synchronized String toIdentityHashCodeString(Object object) {
    myStringBuilder.setLength(0);
    appendObject(object);
    return myStringBuilder.toString();
  }

  private synchronized String toIdentityHashCodeString(Object[] parameters) {
    myStringBuilder.setLength(0);

    // For parameters {null, new Object()} this yields "null, java.lang.Object@" followed by that
    // object's identity hash in hex.
    for (Object object : parameters) {
      if (myStringBuilder.length() > 0) {
        myStringBuilder.append(", ");
      }
      appendObject(object);
    }

    return myStringBuilder.toString();
  }

  private void appendObject(Object object) {
    if (object == null) {
      myStringBuilder.append("null");
    } else {
      Class<?> type = object.getClass();
      if (MacroProcessor.isSimpleType(type)) {
        myStringBuilder.append(MacroProcessor.toStringSafe(object));
      } else {
        myStringBuilder.append(type.getName());
        myStringBuilder.append('@');
        myStringBuilder.append(Integer.toHexString(System.identityHashCode(object)));
      }
    }
  }
}
