/*
 * Appends trigger message text to the file named by the owning PrintMessageAction's myOutput. The
 * file is opened lazily on the first write, in append mode, through a buffered stream using
 * ProfilerConfig.UTF8_CHARSET. I/O failures are logged to the agent log with the path rather than
 * thrown.
 */
package com.alvero.probes.triggers.actions;

import com.alvero.ProfilerConfig;
import com.alvero.probes.triggers.macros.Writer;
import com.alvero.runtime.CallbackProxy;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

final class FileWriter extends Writer {
  /**
   * Stays null until the first write succeeds in opening the file, so a failed open is retried on
   * the next write.
   */
  private OutputStreamWriter myStream;
final PrintMessageAction myAction;

FileWriter(PrintMessageAction action) {
  myAction = action;
}

@Override
public void write(String s) {
  try {
    if (myStream == null) {
      myStream = new OutputStreamWriter(new BufferedOutputStream(new java.io.FileOutputStream(myAction.myOutput, true)), ProfilerConfig.UTF8_CHARSET);
    }
    myStream.write(s);
  } catch (IOException e) {
    CallbackProxy.getInstance().messageToLogFile("Cannot write to file " + myAction.myOutput, e);
  }
}

@Override
public void endMessage() {
  try {
    // The newline goes through write, so it also opens the file if nothing was written yet.
    write("\n");
    if (myStream != null) {
      // Text sits in the buffer until here, so each finished message reaches the file as a unit.
      myStream.flush();
    }
  } catch (IOException e) {
    CallbackProxy.getInstance().messageToLogFile("Cannot write to file " + myAction.myOutput, e);
  }
}
}
