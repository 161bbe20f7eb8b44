/*
 * Keeps events in memory instead of a file: write appends each event's raw text to a synchronized
 * buffer, without indentation or flushing. writeToRepository saves the whole buffer to logs/<log
 * id>.log under a given repository. Session, log and event ids follow the same pattern as the
 * file-based storage: a given or random 12-character session id, a random 10-character postfix and
 * a per-log counter.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.FileUtils2;
import com.alvero.util.RandomStringGenerator;
import com.alvero.util.StringUtils;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Collects events in memory; they can later be written to the repository's "logs" directory.
 */
public class StringStorage implements IStorage {
  private final StringBuilder myOutput;
  private final String myLogId;
  private final String mySessionId;
  private final AtomicInteger myLogEventCounter = new AtomicInteger(0);

  public StringStorage(String sessionId) {
    RandomStringGenerator gen = RandomStringGenerator.lowercaseAlphanumeric();

    mySessionId = StringUtils.isNullOrEmpty(sessionId)
                  ? gen.nextString(12)
                  : sessionId;

    // Drawn once, with no check against existing files, because no file exists until
    // writeToRepository is called.
    String idPostfix = gen.nextString(10);
    myLogId = mySessionId + "." + idPostfix;

    myOutput = new StringBuilder();
  }

  /**
   * Synchronized with write, so the saved text never holds a half-appended event.
   */
  public synchronized void writeToRepository(@NotNull File repository) throws FileNotFoundException {
    //noinspection ConstantConditions
    if (repository == null) {
      // Explicit checks, since @NotNull alone does not stop a null at run time.
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    File logsDir = new File(repository, "logs");
    FileUtils2.makeDirectories(logsDir);
    FileUtils2.writeText(new File(logsDir, myLogId + ".log"), myOutput.toString());
  }

  @Override
  public synchronized void write(@NotNull EventWriterBase$Event event) {
    //noinspection ConstantConditions
    if (event == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    myOutput.append(event.builder.toString());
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
    // First event id is "<logId>$1"; the atomic counter keeps ids unique across threads.
    return myLogId + "$" + myLogEventCounter.incrementAndGet();
  }
}
