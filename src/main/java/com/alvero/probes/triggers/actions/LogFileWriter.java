/*
 * BufferedWriter subclass that sends each message passed to writeEntireMessage to the agent log
 * through CallbackProxy.messageToLogFile.
 */
package com.alvero.probes.triggers.actions;

import com.alvero.probes.triggers.macros.BufferedWriter;
import com.alvero.runtime.CallbackProxy;

final class LogFileWriter extends BufferedWriter {
  @Override
  public void writeEntireMessage(String message) {
    CallbackProxy.getInstance().messageToLogFile(message);
  }
}
