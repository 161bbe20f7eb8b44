/*
 * BufferedWriter subclass that adds each message passed to writeEntireMessage to the messages
 * table via Messages.message, with "Trigger" as its first argument.
 */
package com.alvero.probes.triggers.actions;

import com.alvero.probes.builtin.Messages;
import com.alvero.probes.triggers.macros.BufferedWriter;

final class MessagesTableWriter extends BufferedWriter {
  @Override
  public void writeEntireMessage(String message) {
    Messages.message("Trigger", message, "");
  }
}
