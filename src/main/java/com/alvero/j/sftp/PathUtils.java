/*
 * Turns local File paths into absolute paths separated by forward slashes and splits such strings
 * into a base name and a parent.
 */
package com.alvero.j.sftp;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;

public final class PathUtils {

  public static @NotNull String normalizedPath(final @NotNull File file) {
    return normalize(file.getPath());
  }

  public static @NotNull String resolve(final @NotNull File parentDir,
      final @NotNull String childName) {
    final String parent = normalizedPath(parentDir);
    // Avoids a double slash under the root: the parent "/" with "a" gives "/a", and the parent
    // "/x" gives "/x/a".
    if (parent.equals("/")) {
      return "/" + childName;
    } else {
      return parent + "/" + childName;
    }
  }

  /**
   * Converts backslashes to slashes and makes the path absolute. Already absolute paths also get
   * repeated leading slashes and trailing slashes removed.
   */
  public static @NotNull String normalize(final @NotNull String path) {
    String result = path.replace('\\', '/');
    if (!result.startsWith("/")) {
      // Relative paths only get a leading slash and keep any trailing slash, so a relative "a\b\"
      // becomes "/a/b/".
      return "/" + result;
    } else {
      while (result.startsWith("//")) {
        result = result.substring(1);
      }
      // The length check keeps the root: "///" becomes "/" in the first loop and stays "/".
      while (result.length() > 1 && result.endsWith("/")) {
        result = result.substring(0, result.length() - 1);
      }
      return result;
    }
  }

  public static @NotNull String baseName(final @NotNull String path) {
    String result;
    if (path.equals("/")) {
      result = "/";
    } else {
      final int lastSlash = path.lastIndexOf('/');
      // With no slash the whole string is the name, and a trailing slash gives an empty name.
      result = lastSlash == -1 ? path : path.substring(lastSlash + 1);
    }
    return result;
  }

  public static @Nullable String parentPath(final @NotNull String path) {
    final int len = path.length();
    if (len == 0) return null;
    final int lastSlash = path.lastIndexOf('/');
    if (lastSlash == 0 && len == 1) return null;
    if (lastSlash == -1) return null;
    // A top-level entry has the root as its parent: "/a" gives "/" and "/a/b" gives "/a", while
    // "a" and "/" give null.
    return path.substring(0, lastSlash == 0 ? 1 : lastSlash);
  }

}
