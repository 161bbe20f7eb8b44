/*
 * Writer that forwards each text piece unchanged to the agent's stdout via CallbackProxy and ends
 * every message with a newline.
 */
package com.alvero.probes.triggers.actions;

import com.alvero.probes.triggers.macros.Writer;
import com.alvero.runtime.CallbackProxy;

final class StdoutWriter extends Writer {
  @Override
  public void write(String text) {
    CallbackProxy.getInstance().messageToStdout(text);
  }

  @Override
  public void endMessage() {
    CallbackProxy.getInstance().messageToStdout("\n");
  }
}
