/*
 * Builds a class loader that defines the enumerator implementation class itself while delegating
 * every other class to a loader over a platform-specific attach JAR. buildAttachUrls picks the JAR
 * from the OS and the VM vendor, and wraps it in a URLClassLoader whose parent is this class's own
 * loader. That URLClassLoader then becomes this loader's parent. loadClass tries findClass first,
 * so the implementation class is defined here and resolves its own dependencies through the attach
 * JAR.
 */
package com.alvero.attach;

import com.alvero.ProfilerConfig;
import com.alvero.setup.AgentLocator;
import com.alvero.util.FileUtils2;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

final class AttachClassLoader extends ClassLoader {
  public AttachClassLoader() throws MalformedURLException {
    // The parent is the URL loader, so every class this loader does not define itself is looked up
    // in the attach JAR before the application loader.
    super(buildAttachUrls());
  }

  private static ClassLoader buildAttachUrls() throws MalformedURLException {
    List<URL> urls = new ArrayList<URL>();

    String jarPath;
    if (ProfilerConfig.isHpUx) {
      jarPath = "lib/attach-hpux.jar";

    } else {
      String vmVendor = System.getProperty("java.vm.vendor", "");
      // OpenJ9 needs an OS-specific JAR; an OS it does not cover fails the constructor with a
      // RuntimeException.
      if (vmVendor.contains("OpenJ9")) {
        if (ProfilerConfig.isWindows) {
          jarPath = "lib/attach-windows-openj9.jar";

        } else if (ProfilerConfig.isLinux) {
          jarPath = "lib/attach-linux-openj9.jar";

        } else if (ProfilerConfig.isAix) {
          jarPath = "lib/attach-aix-openj9.jar";

        } else {
          throw new RuntimeException("OpenJ9 JVM is not supported on " + ProfilerConfig.osName);
        }

      } else {
        // use standard jar for all other platforms
        jarPath = "lib/attach.jar";
      }
    }

    File jar = AgentLocator.resolveInstallFile(jarPath);
    // A missing JAR is not an error here: the URL array is then empty and the URL loader only
    // delegates to its parent.
    if (jar.isFile()) {
      urls.add(jar.toURI().toURL());
    }
    return new URLClassLoader(urls.toArray(new URL[0]), AttachClassLoader.class.getClassLoader());
  }

  @Override
  protected synchronized Class<?> loadClass(@NotNull String name, boolean resolve) throws ClassNotFoundException {
    // Child-first order: a class already defined here or defined now by findClass wins; any
    // ClassNotFoundException falls through to normal parent delegation.
    try {
      Class<?> c = findLoadedClass(name);
      if (c == null) {
        c = findClass(name);
      }
      if (resolve) {
        resolveClass(c);
      }
      return c;
    } catch (ClassNotFoundException ignored) {
    }
    return super.loadClass(name, resolve);
  }

  @Override
  protected Class findClass(@NotNull String name) throws ClassNotFoundException {
    // Only this one name is defined locally; its bytes still come from getResourceAsStream, which
    // searches the parent chain, attach JAR included.
    if (name.equals("com.alvero.attach.JvmEnumeratorImpl")) {
      InputStream classFile = getResourceAsStream(name.replace('.', '/') + ".class");
      if (classFile == null) {
        throw new ClassNotFoundException(name);
      }
      byte[] classBytes;
      try {
        try {
          classBytes = FileUtils2.readAllBytes(classFile);
        } finally {
          classFile.close();
        }
      } catch (IOException e) {
        throw new ClassNotFoundException(name, e);
      }
      // Defining the class here makes this loader its defining loader, so the class's references
      // to attach classes go through loadClass above.
      return defineClass(name, classBytes, 0, classBytes.length);
    } else {
      throw new ClassNotFoundException(name);
    }
  }
}
