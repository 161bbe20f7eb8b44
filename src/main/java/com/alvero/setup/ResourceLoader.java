/*
 * Opens classpath resources relative to this class's package, or from the root when the name
 * starts with '/', returning null if nothing is found.
 */
package com.alvero.setup;

import java.io.InputStream;

public final class ResourceLoader {

  private static final Class<?> ownerClass = new ResourceLoader().getClass();

  public static InputStream openResource(String name) {
    if (name == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return ownerClass.getResourceAsStream(name);
  }
}
