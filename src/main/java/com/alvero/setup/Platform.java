/*
 * Supported native platforms, each pairing a directory name under "bin" with the agent library
 * file inside it. getLibraryPath therefore yields e.g. "bin/linux-x86-64/libyjpagent.so" with the
 * system separator. getPlatformName returns the directory name, and License2 passes it to
 * LicenseManager for the support-level check.
 */
package com.alvero.setup;

import java.io.File;

public enum Platform {

	/**
	 * Both Windows bitnesses use the same file name; only the directory tells them apart.
	 */
	WINDOWS_32("win32", "yjpagent.dll"),

	WINDOWS_64("win64", "yjpagent.dll"),


	MAC("mac", "libyjpagent.jnilib"),


	LINUX_ARM_32_HF("linux-armv7-hf"),

	LINUX_ARM_32_SF("linux-armv5-sf"),

	LINUX_ARM_64("linux-aarch64"),


	LINUX_PPC_32("linux-ppc-32"),

	LINUX_PPC_64("linux-ppc-64"),

	LINUX_PPC_64_LE("linux-ppc-64le"),


	LINUX_X86_32("linux-x86-32"),

	LINUX_X86_64("linux-x86-64"),


	FREEBSD_32("freebsd-x86-32"),

	FREEBSD_64("freebsd-x86-64"),


	SOLARIS_SPARC_32("solaris-sparc-32"),

	SOLARIS_SPARC_64("solaris-sparc-64"),

	SOLARIS_X86_32("solaris-x86-32"),

	SOLARIS_X86_64("solaris-x86-64"),


	HPUX_32("hpux-ia64-32"),

	HPUX_64("hpux-ia64-64"),


	AIX_32("aix-ppc-32"),

	AIX_64("aix-ppc-64");

	final String fileName;

	final String platformName;

	/**
	 * Platforms with no explicit file use the shared-library name "libyjpagent.so".
	 */
	Platform(String platformName) {
		this(platformName, "libyjpagent.so");
	}

	Platform(String platformName, String fileName) {
		if (platformName == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (fileName == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}
		this.fileName = fileName;
		this.platformName = platformName;
	}

	public String getLibraryPath() {
		String result = getPlatformDir() + File.separator + this.fileName;
		if (result == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}

	public String getPlatformDir() {
		String result = "bin" + File.separator + this.platformName;
		if (result == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}

	public String getPlatformName() {
		String result = this.platformName;
		if (result == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}

	/** The platform's name as licenses and the agent report it, e.g. "linux-x86-64". */
	public String getKey() {
		return this.platformName;
	}
}
