/*
 * Three-part dotted version numbers. The constructor parses "a.b.c" into ints; a string that does
 * not split into exactly three integers leaves parts null, which makes the version invalid. An
 * invalid CURRENT_VERSION counts as a source build.
 */
package com.alvero.setup;

import com.alvero.util.Asserts;
import com.alvero.util.Assertions;

public class Version {
	private final String versionString;

	private final int[] parts;

	private static final int VERSION_PARTS = 3;

	public static final Version CURRENT_VERSION = new Version("2019.1.117");

	public static boolean isSourceBuild() {
		return !CURRENT_VERSION.isValid();
	}

	public static String getVersionString() {
		String result = CURRENT_VERSION.isValid() ? CURRENT_VERSION.getRawVersion() : "running_from_sources";
		if (result == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}

	public Version(String versionString) {
		if (versionString == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		this.versionString = versionString;
		this.parts = parseParts(versionString);
	}

	public boolean isValid() {
		return this.parts != null;
	}

	/**
	 * Compares part by part and returns at the first difference, e.g. 2019.1.117 against 2019.2.3
	 * is decided by the second part. Both versions must be valid.
	 */
	public int compareVersion(Version other) {
		if (other == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (!isValid()) {
			Asserts.fail();
		}
		if (!other.isValid()) {
			Asserts.fail();
		}
		for (int i = 0; i < this.parts.length; i++) {
			int a = this.parts[i];
			int b = other.parts[i];
			if (a != b) {
				return Assertions.compare(a, b);
			}
		}
		return 0;
	}

	private String getRawVersion() {
		String result = this.versionString;
		if (result == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}

	private static int[] parseParts(String versionString) {
		if (versionString == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		// split drops trailing empty strings, so "2019.1." has only two fields and is rejected;
		// "2019..1" has an empty middle field that fails parseInt.
		String[] fields = versionString.split("\\.");
		if (fields.length != 3) {
			return null;
		}
		int[] result = new int[VERSION_PARTS];
		int pos = 0;
		for (String field : fields) {
			try {
				result[pos++] = Integer.parseInt(field);
			} catch (NumberFormatException ignore) {
				return null;
			}
		}
		return result;
	}

	/**
	 * Only meaningful for a valid version, since parts is null otherwise; "2019.1.117" gives
	 * "2019.1".
	 */
	public String getMajorMinor() {
		int v1 = this.parts[0];
		int v2 = this.parts[1];
		String result = v1 + "." + v2;
		if (result == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}
}
