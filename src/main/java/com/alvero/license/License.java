/*
 * Builds a license from deciphered key properties and refuses it in the constructor when it does
 * not apply. The checks run in order: required dates, product, license server token, host lock,
 * expiration, then support period. Each refusal is a distinct exception type. Flag queries split
 * the comma-separated flags text and compare whole, trimmed entries. The static helpers for key
 * text and flags are used without a license instance.
 */
package com.alvero.license;

import lombok.SneakyThrows;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The fields and rules of a license key. A license whose expiration date has passed, or whose
 * support ended before this build was made, is refused here; subclasses add the host checks.
 */
public abstract class License {
  /** The date this build was made: support must not have ended before it. */
  private static final String BUILD_DATE = "2019-04-19";

  public final String token;
  public final String hostId;
  public final String licensee;
  public final String activatedForProduct;
  /** comma-separated, e.g. "floating,shls,pid_42,activation_3" */
  public final String flags;
  public final Date startDate;
  /** null for a license that does not expire (only its support period ends) */
  public final Date expirationDate;
  /**
   * Null only when both support_end and expiration are absent, and the constructor refuses that
   * case.
   */
  private final Date supportEndDate;

  // The refusals are checked exceptions that callers catch by type; they pass through the
  // constructors of subclasses undeclared.
  @SneakyThrows
  protected License(LicenseProperties properties, boolean checkLock, boolean checkShlsToken) {
    // get throws ActivationException for a missing field, so these five text fields are required;
    // the three dates may be absent.
    this.token = properties.get("token");
    this.hostId = properties.get("host_id");
    this.licensee = properties.get("licensee");
    this.activatedForProduct = properties.get("activated_for_product");
    this.flags = properties.get("flags");
    this.startDate = properties.getDate("start");
    this.expirationDate = properties.getDate("expiration");
    Date supportEnd = properties.getDate("support_end");
    this.supportEndDate = supportEnd != null ? supportEnd : expirationDate;
    if (startDate == null || supportEndDate == null) {
      throw new ActivationException("malformed license: no start or support end date");
    }
    // getProductCode is a fixed static code, so a key activated for another product stops here.
    if (!getProductCode().equals(activatedForProduct)) {
      throw new ActivationException("the license is not for this product");
    }
    // Only checked when asked and only for shls keys; any status other than VALID_TOKEN refuses
    // the key.
    if (checkShlsToken && isShls() && License2.checkToken(token) != TokenStatus.VALID_TOKEN) {
      throw new ActivationException("the license server token is not valid");
    }
    // A locked floating key that is not served by a license server must match this machine's host
    // id.
    if (checkLock && isFloating() && !isShls() && hasFlag(flags, "locked")
        && !com.alvero.Natives.matchHostId(hostId, true)) {
      throw new ActivationException("the locked license is not valid for this machine");
    }
    // Comes after the host checks, so an expired key bound to another machine reports the host
    // error first.
    if (getActiveExpiration() != null) {
      throw new EvaluationExpiredException(flags, token);
    }
    // Only keys without an expiration reach this rule. Because before is strict, support ending a
    // day before the cutoff is refused and support ending on the cutoff passes.
    if (expirationDate == null && supportEndDate.before(getSupportCutoffDate())) {
      throw new LicenseException2(
          "Your license key is valid for " + ReleaseHistory.getJavaVersion(supportEndDate)
              + " and older versions,\nbut its support period ended before this version was released.",
          this);
    }
  }

  public static String getProductCode() {
    return ProductCodes.PRODUCT_CODE_YJP;
  }

  public static Date getSupportCutoffDate() {
    // A new formatter on each call means none is shared between threads.
    try {
      return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(BUILD_DATE);
    } catch (ParseException e) {
      throw new IllegalStateException(e);
    }
  }

  public String getToken() {
    return token;
  }

  public Date getSupportEndDate() {
    return supportEndDate;
  }

  /** The expiration date, or for a license that does not expire the end of its support period. */
  public Date getExpirationDate() {
    return expirationDate != null ? expirationDate : supportEndDate;
  }

  /** The expiration date once it has passed, otherwise null. */
  public Date getActiveExpiration() {
    // An expiration equal to the current millisecond already counts as passed, and a date parsed
    // as yyyy-MM-dd is midnight in the default time zone, so the key stops at the start of that
    // day.
    return expirationDate != null && expirationDate.getTime() <= System.currentTimeMillis() ? expirationDate : null;
  }

  public boolean isShls() {
    return hasFlag(flags, "shls");
  }

  public boolean isFloating() {
    return hasFloatingFlag(flags);
  }

  public boolean isUnpaid() {
    return isUnpaid(flags);
  }

  public boolean isFree() {
    return hasFlag(flags, "free");
  }

  public static boolean hasFloatingFlag(String flags) {
    return hasFlag(flags, "floating");
  }

  public static boolean isUnpaid(String flags) {
    return hasFlag(flags, "unpaid");
  }

  /**
   * A null flags text has no flags.
   */
  private static boolean hasFlag(String flags, String flag) {
    if (flags == null) {
      return false;
    }
    for (String f : flags.split(",")) {
      // Entries match whole after trimming, so "shls, floating" has floating while "pid_42" does
      // not have "pid".
      if (f.trim().equals(flag)) {
        return true;
      }
    }
    return false;
  }

  public static String buildUnpaidMessage(String token) {
    // A null token throws NullPointerException from isEmpty.
    return "Your temporary license key" + (token.isEmpty() ? "" : " (" + token + ")") + " has expired.\n"
        + "The license is not paid. To continue using the product, please submit your payment\n"
        + "and enter the permanent license key.";
  }

  /** Keeps letters and digits only, so line breaks and spaces from pasting are dropped. */
  public static String extractAlphanumeric(String text) {
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // Only ASCII letters and digits pass, e.g. "AB-12 cd" gives "AB12cd"; non-ASCII letters are
      // dropped too.
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /** The number after the prefix in the first flag that has it; null if none or not a number. */
  public static Integer findPrefixedInteger(String[] flags, String prefix) {
    for (String flag : flags) {
      // Stops at the first flag with the prefix even when its number is bad: {"pid_x", "pid_42"}
      // with "pid_" gives null, while {"pid_42"} gives 42.
      if (flag.startsWith(prefix)) {
        try {
          return Integer.valueOf(flag.substring(prefix.length()));
        } catch (NumberFormatException e) {
          return null;
        }
      }
    }
    return null;
  }

  /** A key body starts with "AM" and ends with "MA", with something between. */
  public static boolean isWrappedInMarker(String key) {
    // A length above 4 keeps the markers from overlapping, so "AMMA" is refused and "AMxMA"
    // passes.
    return key.length() > 4 && key.startsWith("AM") && key.endsWith("MA");
  }
}
