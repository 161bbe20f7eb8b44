/*
 * Callback that writes to a remote command's stdin and reads its stdout and stderr streams.
 */
package com.alvero.j.sftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@FunctionalInterface
public interface CommandHandler {
  void accept(OutputStream in, InputStream out, InputStream err) throws IOException;
}
