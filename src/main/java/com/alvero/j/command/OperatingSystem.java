/*
 * Lists the remote OS families, each with a display label and the native-library platforms
 * uploaded for it. SshController.uploadAgent walks libraries to create one bin subdirectory per
 * platform on the host.
 */
package com.alvero.j.command;

import com.alvero.setup.Platform;

public enum OperatingSystem {

  AIX("AIX, PPC", Platform.AIX_32, Platform.AIX_64),
  FREEBSD("FreeBSD, x86", Platform.FREEBSD_32, Platform.FREEBSD_64),
  HPUX("HP-UX, IA-64", Platform.HPUX_32, Platform.HPUX_64),
  LINUX_ARM("Linux, ARM", Platform.LINUX_ARM_64, Platform.LINUX_ARM_32_SF, Platform.LINUX_ARM_32_HF),
  LINUX_PPC("Linux, PPC", Platform.LINUX_PPC_32, Platform.LINUX_PPC_64, Platform.LINUX_PPC_64_LE),
  LINUX_X86("Linux, x86", Platform.LINUX_X86_32, Platform.LINUX_X86_64),
  MAC_OS("macOS", Platform.MAC),
  SOLARIS_SPARC("Solaris, SPARC", Platform.SOLARIS_SPARC_32, Platform.SOLARIS_SPARC_64),
  SOLARIS_X86("Solaris, x86", Platform.SOLARIS_X86_32, Platform.SOLARIS_X86_64),
  WINDOWS("Windows", Platform.WINDOWS_32, Platform.WINDOWS_64),
  /**
   * UNKNOWN has no platforms, and detect rejects it before any upload can happen.
   */
  UNKNOWN("Unknown");


  final String label;
  final Platform[] libraries;


  OperatingSystem(String label, Platform... libraries) {
    if (label == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }
    // A varargs call with no platforms still passes an empty array rather than null.
    if (libraries == null) { throw new IllegalArgumentException("Parameter 2 must not be null"); }
    this.label = label;
    this.libraries = libraries;
  }

}
