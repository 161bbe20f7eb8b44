/*
 * Records an update description that could not be parsed or lacks required data, and logs its
 * content as text together with the updates URL.
 */
package com.alvero.ui;

import com.alvero.util.Log;
import com.alvero.util.StringUtils;

import org.jetbrains.annotations.NotNull;

class MalformedResult implements UpdateResult {
  public MalformedResult(@NotNull final byte[] xmlBytes) {
    // The byte form converts with StringUtils and delegates, so both forms log the same way.
    this(StringUtils.bytesToString(xmlBytes));
  }

  public MalformedResult(final String contentAsString) {
    if (contentAsString == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    Log.error("malformed update description; url=" + UpdateManager.updatesUrl +
              "; error=" + contentAsString);
  }
}
