/*
 * Trigger action that expands its message text through the macro processor and streams the result
 * to a destination picked from myOutput. The choices are stdout (also used for an empty value),
 * stderr, the messages table, the agent log, or otherwise a file at that path.
 */
package com.alvero.probes.triggers.actions;

import com.alvero.probes.triggers.UILabel;
import com.alvero.probes.triggers.UILabelMessage;
import com.alvero.probes.triggers.macros.MacroProcessor;
import com.alvero.probes.triggers.macros.Writer;

public final class PrintMessageAction extends Action {
  @UILabelMessage
  @UILabel("Message text")
  public String myMessage;

  @UILabel("Output file path, or one of 'stdout', 'stderr', 'messages', 'agentlog'")
  public String myOutput;

  private Writer myWriter;

  @Override
  public boolean paramsNeeded() {
    // Reports whether the message text contains macros that need the event parameters.
    return MacroProcessor.paramsNeeded(myMessage);
  }

  public PrintMessageAction() {
    myMessage = "";
    myOutput = "stdout";
  }

  public PrintMessageAction(String message) {
    myMessage = message;
    myOutput = "stdout";
  }

  @Override
  public void actionPerformed(Object object, Class typed, String symbol, String unstripped, String signature, Object[] parameters, Object value, Throwable exception) {
    // The lock serializes concurrent triggers, so one expansion finishes on the shared writer
    // before the next starts; it also guards the lazy writer choice.
    synchronized (this) {
      // The writer is chosen once and cached, so changing myOutput after the first call does not
      // redirect output.
      if (myWriter == null) {
        if ("stdout".equals(myOutput) || "".equals(myOutput)) {
          myWriter = new StdoutWriter();
        } else if ("stderr".equals(myOutput)) {
          myWriter = new StderrWriter();
        } else if ("messages".equals(myOutput)) {
          myWriter = new MessagesTableWriter();
        } else if ("agentlog".equals(myOutput)) {
          myWriter = new LogFileWriter();
        } else {
          // Passing the action lets the file writer read myOutput as its path when it opens.
          myWriter = new FileWriter(this);
        }
      }
      getMacroProcessor(myMessage).expandMacros(myWriter, object, typed, symbol, unstripped, signature, parameters, value, exception);
    }
  }
}
