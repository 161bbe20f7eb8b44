/*
 * Keeps the current license in a volatile static field and reads or writes two marker property
 * files in ProfilerConfig.yjpDir, one per LicenseType. loadLicense turns a marker into a License2,
 * fetching the key from the license server when the marker says so. writeMarker records a key and
 * server for later runs. The platform helpers decide which platforms need the advanced_platforms
 * flag and how platform names are displayed.
 */
package com.alvero.license;

import com.alvero.ProfilerConfig;
import com.alvero.setup.PropertyException;
import com.alvero.setup.PropertyFile;
import com.alvero.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BiConsumer;

/**
 * Holds the license this process runs under, and the markers in the .yjp directory that remember
 * where each kind of license came from: the key text, and the key or license server the user
 * entered (one marker per {@link LicenseType}).
 */
public final class LicenseManager {
  /** The key text a marker holds when the license is to be fetched from the license server. */
  static final String USE_LICENSE_SERVER = "use_license_server";

  /**
   * volatile so a license set on one thread is seen by the periodic checks and the LicenseChecker
   * thread.
   */
  private static volatile License current;

  private LicenseManager() {}

  public static License getCurrent() {
    return current;
  }

  public static void setCurrent(License license) {
    current = license;
  }

  /** The token of the license this process runs under, or null when none is loaded. */
  public static String getCurrentToken() {
    // Read once into a local, so a concurrent setCurrent cannot change it between the null test
    // and getToken.
    License license = current;
    return license == null ? null : license.getToken();
  }

  /** Makes the checked license the one this process runs under. */
  public static void activateLicense(License2 license) {
    setCurrent(license);
    Log.info("license activated: token=" + license.getToken() + " flags=" + license.flags);
  }

  /**
   * Reads the remembered key (the not-evaluation marker first) and checks it. Returns null when
   * no key was ever entered; a key that is remembered but refused throws.
   *
   * @param checkHostId whether the key must be bound to this machine
   */
  public static License2 loadLicense(boolean checkHostId)
      throws LicenseException2, EapExpiredException, EvaluationExpiredException, Exception {
    // A not-evaluation marker that exists but cannot be parsed reads as absent, so the evaluation
    // marker is used instead; the chosen marker is read again just below.
    LicenseType type = readMarker(LicenseType.NOT_EVAL) != null ? LicenseType.NOT_EVAL : LicenseType.EVAL;
    PropertyFile marker = readMarker(type);
    if (marker == null) {
      return null;
    }
    String key = marker.get("key");
    // A marker that exists but holds no key is an error, unlike a missing marker, which returns
    // null.
    if (key == null || key.isEmpty()) {
      throw new Exception("The license marker " + markerFile(type) + " holds no key");
    }
    if (key.equals(USE_LICENSE_SERVER)) {
      // The server comes from the same marker, and an empty server entry counts as none.
      ServerAddress address = addressOf(marker);
      if (address == null) {
        throw new Exception("The license marker " + markerFile(type) + " names no license server");
      }
      // The key the server returns then goes through the same License2 checks as a pasted key.
      key = LicenseServer.activate(address);
      if (key == null) {
        throw new Exception("Cannot obtain a license from the license server " + address.serverSpec);
      }
    }
    return new License2(key, checkHostId, true, true, true);
  }

  /**
   * Asks the license server for a newer key of the license in the background; the callback gets
   * the answer and the address the license came from. No answer, no call.
   */
  public static void checkAndUpdate(License2 license, BiConsumer<ServerResponse, ServerAddress> callback) {
    // Daemon, so an unanswered request never keeps the JVM alive; the callback runs on this
    // thread, not the UI thread.
    Thread t = new Thread(() -> {
      ServerResponse response = LicenseServer.fetchUpdate(license);
      if (response != null) {
        // The address is read from the marker for the license's type when the answer arrives, not
        // when the request starts.
        callback.accept(response, getServerAddress(getLicenseData(license)));
      }
    }, "LicenseChecker");
    t.setDaemon(true);
    t.start();
  }

  public static void writeMarkerFor(License2 license, String keyText, ServerAddress address) throws IOException {
    writeMarker(licenseTypeOf(license), keyText, address);
  }

  public static void writeMarker(LicenseType type, String keyText, ServerAddress address) throws IOException {
    PropertyFile f = new PropertyFile();
    f.put("key", keyText);
    if (address != null) {
      // With no address there is no server entry, so addressOf later returns null for this marker.
      f.put("server", address.serverSpec);
    }
    File file = markerFile(type);
    // The directory is created when missing, and Files.write replaces any earlier marker of the
    // same type.
    Files.createDirectories(file.getParentFile().toPath());
    Files.write(file.toPath(), f.serialize().getBytes(StandardCharsets.UTF_8));
  }

  /** The remembered server of either marker, the not-evaluation one first. */
  public static ServerAddress readMarkerKey() {
    ServerAddress address = readNotEvalKey();
    return address != null ? address : getLicenseType(LicenseType.EVAL);
  }

  public static ServerAddress readNotEvalKey() {
    return getLicenseType(LicenseType.NOT_EVAL);
  }

  /** The server remembered for the given kind of license, or null. */
  public static ServerAddress getLicenseType(LicenseType type) {
    PropertyFile marker = readMarker(type);
    return marker != null ? addressOf(marker) : null;
  }

  public static LicenseType licenseTypeOf(License license) {
    // EVAL only for a key that expires and is neither unpaid nor floating; e.g. a floating key
    // with an expiration date goes under NOT_EVAL.
    return license.expirationDate != null && !license.isUnpaid() && !license.isFloating()
        ? LicenseType.EVAL : LicenseType.NOT_EVAL;
  }

  public static LicenseType getLicenseData(License license) {
    return licenseTypeOf(license);
  }

  public static ServerAddress getServerAddress(LicenseType type) {
    return getLicenseType(type);
  }

  /**
   * Whether the platform needs a license with the advanced support level. The platforms of the
   * common desktops and servers (Windows, macOS, Linux on x86) do not.
   */
  public static boolean loadLicenseFromKey(String platformName) {
    // For example "win64" and "linux-x86_64" give false, while "linux-arm" and "solaris-sparc"
    // give true.
    return !(platformName.startsWith("win") || platformName.equals("mac") || platformName.startsWith("linux-x86"));
  }

  /** True when the license may NOT be used on the platform: it needs an advanced license. */
  public static boolean isProductAllowedFor(License license, String platformName) {
    // Looks for advanced_platforms anywhere in the raw flags text, not as a whole trimmed entry
    // the way hasFlag does.
    return loadLicenseFromKey(platformName) && !license.flags.contains("advanced_platforms");
  }

  /** True when the current license may NOT profile an application on the platform. */
  public static boolean isProductAllowed(String platformName) {
    License license = current;
    // Having no current license gives false.
    return license != null && isProductAllowedFor(license, platformName);
  }

  public static String platformName(String platformName) {
    // Only the first matching prefix is rewritten, e.g. "linux-arm" becomes "Linux arm"; other
    // names come back unchanged.
    if (platformName.startsWith("linux-")) {
      return "Linux " + platformName.substring("linux-".length());
    } else if (platformName.startsWith("solaris-")) {
      return "Solaris " + platformName.substring("solaris-".length());
    } else if (platformName.startsWith("hpux-")) {
      return "HP-UX " + platformName.substring("hpux-".length());
    } else if (platformName.startsWith("aix-")) {
      return "AIX " + platformName.substring("aix-".length());
    } else if (platformName.startsWith("freebsd-")) {
      return "FreeBSD " + platformName.substring("freebsd-".length());
    }
    return platformName;
  }

  static File markerFile(LicenseType type) {
    // EVAL and NOT_EVAL map to different file names in the same directory.
    return new File(ProfilerConfig.yjpDir, type == LicenseType.EVAL ? ".license-eval" : ".license");
  }

  private static PropertyFile readMarker(LicenseType type) {
    File file = markerFile(type);
    if (!file.isFile()) {
      return null;
    }
    try {
      return PropertyFile.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    } catch (IOException | PropertyException e) {
      Log.info("cannot read " + file + ": " + e);
      return null;
    }
  }

  private static ServerAddress addressOf(PropertyFile marker) {
    String server = marker.get("server");
    return server == null || server.isEmpty() ? null : new ServerAddress(server);
  }
}
