/*
 * Per-host Java executable settings. The 32- and 64-bit paths are serialized, while the OS
 * override and four failure flags are transient and last only for the current process.
 * SshController.detect reads the paths, treats an empty one as the plain "java" command, takes a
 * non-UNKNOWN os as an override of detection, and raises the flags when probing fails.
 */
package com.alvero.j.command;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({ "HardCodedStringLiteral", "BooleanVariableAlwaysNegated" })
public class JavaPaths {

  @SerializedName("java32")
  String java32;
  @SerializedName("java64")
  String java64;
  // UNKNOWN means no override; any other value replaces what detect found.
  transient OperatingSystem os;
  transient boolean javaNotFound;
  transient boolean osUnsupported;
  transient boolean java32Invalid;
  transient boolean java64Invalid;


  public JavaPaths() {
    this.java32 = "";
    this.java64 = "";
    this.os = OperatingSystem.UNKNOWN;
  }

  public String getJava32() {
    String path = java32;
    if (path == null) { throw new IllegalStateException("Method must not return null"); }
    return path;
  }

  public void setJava32(String java32) {
    if (java32 == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }
    this.java32 = java32;
  }

  public String getJava64() {
    String path = java64;
    if (path == null) { throw new IllegalStateException("Method must not return null"); }
    return path;
  }

  public void setJava64(String java64) {
    if (java64 == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }
    this.java64 = java64;
  }

  // The mark methods only ever set a flag to true, and nothing in this class clears one.
  public void markOsUnsupported() {
    osUnsupported = true;
  }

  public void markJava32Invalid() {
    java32Invalid = true;
  }

  public void markJava64Invalid() {
    java64Invalid = true;
  }

  public void markJavaNotFound() {
    javaNotFound = true;
  }

  public boolean isJavaNotFound() {
    return javaNotFound;
  }

  public boolean isOsUnsupported() {
    return osUnsupported;
  }

  public boolean isJava32Invalid() {
    return java32Invalid;
  }

  public boolean isJava64Invalid() {
    return java64Invalid;
  }

}
