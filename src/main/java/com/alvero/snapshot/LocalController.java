/*
 * A controller that logs on creation whether it is local and wraps the streams it is given in
 * counting streams, so traffic can be logged per host. The read and write counters are static and
 * keyed by host, so all controllers share them. Logging is switched by a config flag, read once at
 * class load, that defaults to false.
 */
package com.alvero.snapshot;

import com.alvero.util.collections.CountingMap;
import com.alvero.api.ControllerImpl;
import com.alvero.api.ControllerUtil;
import com.alvero.util.Hosts;
import com.alvero.util.Log;

import java.io.InputStream;
import java.io.OutputStream;

public final class LocalController extends ControllerImpl {
  static final boolean LOG_ENABLED = ConfigProperties.getBoolean("yjp.log.controllers", false);
  static final CountingMap<String> readCounters = new CountingMap<String>();
  static final CountingMap<String> writeCounters = new CountingMap<String>();

  public LocalController(final String host, final int port) {
    super(host, port);
    final boolean local = ControllerUtil.isLocal(this);
    Log.info(this + ": created; local=" + local);
  }

  public LocalController(final int port) {
    this(Hosts.getDefaultHost(), port);
  }

  @Override
  public String toString() {
    return "LC@" + Integer.toHexString(hashCode()) + "{" + myHost + ":" + myPort + ",pid=" + getPid() + "}";
  }

  @Override
  protected InputStream wrapInputStream(final InputStream is) {
    return new CountingInputStream(this, is);
  }

  @Override
  protected OutputStream wrapOutputStream(final OutputStream is) {
    return new CountingOutputStream(this, is);
  }
}
