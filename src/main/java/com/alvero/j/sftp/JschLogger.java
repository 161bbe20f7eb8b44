/*
 * Sends JSch's internal log messages to the application's info log, tagged with the level name, or
 * with the raw number for an unknown level. Because isEnabled always returns true, JSch passes on
 * every level, and SshConnection installs this logger only in debug mode.
 */
package com.alvero.j.sftp;

import com.jcraft.jsch.Logger;
import com.alvero.util.Log;

final class JschLogger implements Logger {

  @Override
  public boolean isEnabled(final int level) {
    return true;
  }

  @Override
  public void log(final int level, final String message) {
    final String levelStr;
    switch (level) {
      case Logger.DEBUG:
        levelStr = "DEBUG";
        break;
      case Logger.ERROR:
        levelStr = "ERROR";
        break;
      case Logger.FATAL:
        levelStr = "FATAL";
        break;
      case Logger.INFO:
        levelStr = "INFO";
        break;
      case Logger.WARN:
        levelStr = "WARN";
        break;
      default:
        levelStr = Integer.toString(level);
        break;
    }
    Log.info("[jsch]: [" + levelStr + "] " + message);
  }

}
