/*
 * Parses deciphered key text into a PropertyFile and reads fields from it. Every parse or lookup
 * failure is turned into an ActivationException with a "malformed license" message, so License
 * handles one exception type.
 */
package com.alvero.license;

import com.alvero.setup.PropertyException;
import com.alvero.setup.PropertyFile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The fields of a deciphered key: "name=value" lines (token, host_id, licensee,
 * activated_for_product, flags, start, expiration, support_end), dates as yyyy-MM-dd.
 */
public final class LicenseProperties {
  private final PropertyFile file;

  public LicenseProperties(String text) throws ActivationException {
    try {
      file = PropertyFile.parse(text);
    } catch (PropertyException e) {
      throw new ActivationException("malformed license: " + e.getMessage());
    }
  }

  String get(String name) throws ActivationException {
    try {
      // getRequired throws PropertyException for a missing field, and that exception is rethrown
      // here as ActivationException.
      return file.getRequired(name);
    } catch (PropertyException e) {
      throw new ActivationException("malformed license: " + e.getMessage());
    }
  }

  /** null when the field is absent or empty */
  Date getDate(String name) throws ActivationException {
    String value = file.get(name);
    if (value == null || value.isEmpty()) {
      return null;
    }
    try {
      // A new formatter per call, lenient by default, so an out-of-range month rolls over instead
      // of failing; the time zone is the default one.
      return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(value);
    } catch (ParseException e) {
      throw new ActivationException("malformed license: bad date " + name + "=" + value);
    }
  }
}
