/*
 * Opens a new, uniquely named log file under the repository's "logs" directory and appends each
 * event's text to it, keeping a nesting depth for optional indentation. The constructor takes the
 * given session id or makes a random 12-character one. It then draws random 10-character postfixes
 * until no such file exists, and opens a buffered UTF-8 writer in append mode. write is
 * synchronized; it adjusts the depth on "e" and "s" tags and flushes only for a few event types,
 * so closeOutputStream is what pushes out any text still buffered.
 */
package com.alvero.probes.youmonitor;

import com.alvero.ProfilerConfig;
import com.alvero.util.RandomStringGenerator;
import com.alvero.util.StringUtils;
import org.jetbrains.annotations.NotNull;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Writes events to a new run log file in the "logs" directory of the repository.
 */
class LocalStorage implements IStorage {
  /**
   * Read once when the class loads; indentation is on only when the property is exactly "true".
   */
  private static final boolean ourLogWithIndent = "true".equals(System.getProperty("yk.log.indent"));

  private final OutputStreamWriter myOutput;
  private final ILogWriter myLogWriter;
  /**
   * Only read and changed inside the synchronized write, so concurrent events keep a consistent
   * depth.
   */
  private int myLevel;
  private final String myLogId;
  private final String mySessionId;
  private final AtomicInteger myLogEventCounter;

  public LocalStorage(@NotNull String repository, String sessionId, @NotNull ILogWriter logWriter) throws Exception {
    myLogEventCounter = new AtomicInteger(0);
    myLogWriter = logWriter;

    File logsDir = new File(repository, "logs");
    logsDir.mkdirs();
    
    RandomStringGenerator gen = RandomStringGenerator.lowercaseAlphanumeric();

    mySessionId = StringUtils.isNullOrEmpty(sessionId)
                  ? gen.nextString(12)
                  : sessionId;

    // pick a log file name that is not used yet
    String logIdPostfix;
    File logFile;
    // Redraws the postfix until the name is unused, so this run never appends to an earlier run's
    // log in the same directory.
    do {
      logIdPostfix = gen.nextString(10);
      String logName = mySessionId + "." + logIdPostfix;
      logFile = new File(logsDir, logName + ".log");
    } while (logFile.exists());
    
    // Same as the file name minus ".log", for example "abc123def456.x9k2m0p1qz".
    myLogId = mySessionId + "." + logIdPostfix;
    
    myLogWriter.message("run log file: " + logFile);
    
    OutputStreamWriter output;
    try {
      FileOutputStream fos = new FileOutputStream(logFile, true);
      output = new OutputStreamWriter(new BufferedOutputStream(fos), ProfilerConfig.UTF8_CHARSET);
    } catch (Throwable t) {
      // Any failure to open the file becomes a checked Exception that carries the path, with the
      // original as its cause.
      throw new Exception("error: cannot create run log file: " + logFile.getPath(), t);
    }
    myOutput = output;
  }
  
  /**
   * Closing flushes buffered text; a failure here is only logged and not rethrown.
   */
  public void closeOutputStream() {
    try {
      myOutput.close();
    } catch (Throwable t) {
      myLogWriter.message("error: cannot close log file", t);
    }
  }
  
  private void indent(@NotNull OutputStreamWriter output) throws IOException {
    if (!ourLogWithIndent) return;

    for (int i = 0; i < myLevel; i++) output.write("  ");
  }

  @Override
  public synchronized void write(@NotNull EventWriterBase$Event event) throws IOException {
    // The depth drops before indenting, so an end line lines up with its start. A start written at
    // depth 0 raises the depth to 1, and its matching end goes back to 0 before it is written.
    if (event.tag.equals("e")) {
      myLevel--;
    }
    
    indent(myOutput);

    String s = event.builder.toString();    
    myOutput.write(s);
    
    if (event.tag.equals("s")) {
      myLevel++;
    }
    
    // Other event types stay in the buffer until one of these types arrives or the stream is
    // closed.
    if (event.type.equals("") 
      || event.type.equals("jvmExit") 
      || event.type.equals("processStart")
      || event.type.equals("run")) {
      myOutput.flush();
    }
  }
  
  @NotNull
  @Override
  public String getSessionId() {
    return mySessionId;
  }

  @NotNull
  @Override
  public String getLogId() {
    return myLogId;
  }

  @NotNull
  @Override
  public String getEventId() {
    // The atomic counter makes ids unique across threads; the first id ends in "$1".
    return myLogId + "$" + myLogEventCounter.incrementAndGet();
  }
}
