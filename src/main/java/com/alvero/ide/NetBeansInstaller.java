/*
 * Installs the plugin into a NetBeans setup. The install directory is matched to a
 * PluginDescriptor by the folders it contains and by version text found in core.jar, and the user
 * directory is read from etc/netbeans.conf. Plugin files are copied into that user directory. The
 * plugin jar is then written again into the user's modules directory with a manifest built from
 * its bundled manifest.mf template, where the J2EE module dependencies of the installed edition
 * replace a macro. Failures reach the caller as CleanupException with a readable message.
 */
package com.alvero.ide;

import com.alvero.Natives;
import com.alvero.ProfilerConfig;
import com.alvero.setup.AgentLocator;
import com.alvero.ui.RememberedDirectory;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.FileUtils;
import com.alvero.util.FileUtils2;
import com.alvero.util.Log;
import com.alvero.util.StringUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

final class NetBeansInstaller extends IdePluginInstaller {
  /**
   * Placeholder in the manifest template, replaced either by the edition's module dependency lines
   * or by an empty string.
   */
  private static final String MODULES_MACRO_KEY = "JEE_MODULES_MACRO";
  /**
   * Key in etc/netbeans.conf whose value gives the per-user directory that the plugin goes into.
   */
  private static final String USERDIR_KEY = "netbeans_default_userdir";

  /**
   * Candidate layouts that findDescriptor tries in order. Each version marker is a substring
   * expected in the text of platform/core/core.jar, and a layout counts only when its folder
   * exists under the install directory.
   */
  @NotNull
  private static final PluginDescriptor[] KNOWN_INSTALLS = {
      new PluginDescriptor("enterprise", "ide",
                           "com-alvero-plugin-netbeans70.xml",
                           "com-alvero-plugin-netbeans70.jar",
                           "lib/netbeans-plugin",
                           "currentVersion=NetBeans Platform 7.0",
                           "currentVersion=NetBeans Platform 7.1",
                           "currentVersion=NetBeans Platform 7.2",
                           "currentVersion=NetBeans Platform 7.3",
                           "currentVersion=NetBeans Platform 7.4",
                           "currentVersion=NetBeans Platform 8.0",
                           "currentVersion=NetBeans Platform 8.1",
                           "currentVersion=NetBeans Platform 8.2",
                           "currentVersion=Apache NetBeans Platform 9.0",
                           "currentVersion=Apache NetBeans Platform 10.0"
      )
  };

  public NetBeansInstaller() {
  }

  @Override
  @NotNull
  public IdeKind getIde() {
    IdeKind ide = IdeKind.NETBEANS;
    if (ide == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return ide;
  }

  @Override
  @NotNull
  public String getId() {
    if ("NetBeans" == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return "NetBeans";
  }

  /**
   * Default install location offered for the current OS; Windows is checked first, then macOS,
   * then any other system.
   */
  @Override
  @NotNull
  public String getTargetDir() {
    if (ProfilerConfig.isWindows) {
      String s = "C:\\Program Files\\NetBeans 9.0";
      if (s != null) {
        return s;
      }
    } else if (ProfilerConfig.isMacOs) {
      String s = "/Applications/NetBeans/NetBeans 9.0.app";
      if (s != null) {
        return s;
      }
    } else {
      String s = "/opt/netbeans-9.0";
      if (s != null) {
        return s;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Launcher paths relative to the install directory for the current OS; macOS lists both the
   * plain bin launcher and the one inside an app bundle's Contents/MacOS.
   */
  @Override
  @NotNull
  public String[] getFileNames() {
    if (ProfilerConfig.isWindows) {
      String[] names = {"bin/netbeans.exe"};
      if (names != null) {
        return names;
      }
    } else if (ProfilerConfig.isMacOs) {
      String[] names = {"bin/netbeans", "Contents/MacOS/netbeans"};
      if (names != null) {
        return names;
      }
    } else {
      String[] names = {"bin/netbeans"};
      if (names != null) {
        return names;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  @Override
  @NotNull
  public RememberedDirectory getPluginDescriptor() {
    RememberedDirectory installDirKey = RememberedDirectory.NETBEANS_INSTALLATION_DIR;
    if (installDirKey == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return installDirKey;
  }

  /**
   * On macOS the path is first tried inside the bundle's Contents/Resources/NetBeans and is used
   * only if it exists; otherwise, and on other systems, it is taken directly under installDir
   * without an existence check. For example, etc/netbeans.conf under NetBeans 9.0.app becomes
   * NetBeans 9.0.app/Contents/Resources/NetBeans/etc/netbeans.conf when that file is there.
   */
  @NotNull
  private static File resolveInDirectory(@NotNull File installDir, @NotNull String relativePath) {
    if (installDir == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (relativePath == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    File moduleFile;
    if (ProfilerConfig.isMacOs && (moduleFile = new File(installDir, "Contents/Resources/NetBeans/" + relativePath)).exists()) {
      if (moduleFile != null) {
        return moduleFile;
      }
    } else {
      File plainFile = new File(installDir, relativePath);
      if (plainFile != null) {
        return plainFile;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Returns the user directory configured for installDir, read from the first
   * netbeans_default_userdir line of etc/netbeans.conf. A missing conf file, a read error and a
   * missing key each end in CleanupException.
   */
  @Override
  @NotNull
  public File resolveTarget(File installDir) {
    if (installDir == null) {
      Asserts.fail();
    }

    File netbeansConf = resolveInDirectory(installDir, "etc/netbeans.conf");
    if (!netbeansConf.isFile()) {
      throw new CleanupException("NetBeans configuration file does not exist:\n" + FileUtils2.canonicalPath(netbeansConf));
    }
    // Labeled blocks act as early exits. break found leaves with userDir set and returns it. break
    // notFound, taken when no line matches or reading fails, falls through to the missing-property
    // exception.
    notFound: {
      File userDir;
      found: {
        try {
          String[] lines = FileUtils2.readLines(netbeansConf);
          int length = lines.length;
          int index = 0;
          while (index < length) {
            String line = lines[index];
            int eq = line.indexOf('=');
            // Lines without '=' or with another key are skipped. A commented-out line such as
            // #netbeans_default_userdir=... keeps its # in the trimmed key and so never matches.
            if (eq == -1 || !USERDIR_KEY.equals(line.substring(0, eq).trim())) {
              index++;
              continue;
            }
            String value = line.substring(eq + 1).trim();
            // Surrounding double quotes are removed only when the value has a quote at both ends.
            if (value.startsWith("\"") && value.endsWith("\"")) {
              value = value.substring(1, value.length() - 1);
            }
            String resolved = StringUtils.replace(value, "${HOME}", ProfilerConfig.userHomeDir.getAbsolutePath());
            // ${HOME} is expanded first, then ${DEFAULT_USERDIR_ROOT} is replaced by a root that
            // depends on the OS. On Linux, for example, "${DEFAULT_USERDIR_ROOT}/9.0" becomes the
            // .netbeans/9.0 directory under the user's home.
            if (resolved.contains("${DEFAULT_USERDIR_ROOT}")) {
              File defaultRoot;
              if (ProfilerConfig.isWindows) {
                String registryKey = "Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders";
                // On Windows the root is the AppData folder read from the registry's Shell Folders
                // key, plus NetBeans. A null or empty value stops the install, because the macro
                // cannot be expanded.
                String winRegStringValue = Natives.getWinRegStringValue(2,
                                                 "Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders",
                                                 "AppData",
                                                 false
                );
                if (StringUtils.isNullOrEmpty(winRegStringValue)) {
                  throw new CleanupException("Cannot obtain the value of \"AppData\" key in Windows Registry under\n"
                                             + "\"Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders\n"
                                             + "which is needed to expand ${DEFAULT_USERDIR_ROOT} macro in\n" +
                                             FileUtils2.canonicalPath(netbeansConf));
                }
                defaultRoot = new File(winRegStringValue, "NetBeans");
              } else if (ProfilerConfig.isMacOs) {
                defaultRoot = new File(ProfilerConfig.userHomeDir, "Library/Application Support/NetBeans");
              } else {
                defaultRoot = new File(ProfilerConfig.userHomeDir, ".netbeans");
              }
              resolved = StringUtils.replace(resolved, "${DEFAULT_USERDIR_ROOT}", defaultRoot.getAbsolutePath());
            }
            userDir = new File(resolved);
            break found;
          }
          break notFound;
        } catch (IOException e) {
          break notFound;
        }
      }
      if (userDir == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return userDir;
    }
    throw new CleanupException("Cannot find property \"netbeans_default_userdir\" in NetBeans configuration file\n"
                               + FileUtils2.canonicalPath(netbeansConf));
  }

  /**
   * Order matters here. The descriptor must match before anything is copied, and the user
   * directory is resolved once and reused. The plugin jar copied below is also the source from
   * which the rewritten jar is built.
   */
  @Override
  public void installTo(@NotNull File installDir) {
    if (installDir == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    PluginDescriptor descriptor = findDescriptor(installDir);
    if (descriptor == null) {
      throw new CleanupException(FileUtils2.canonicalPath(installDir) + " does not seem to be a valid " + displayName() +
                                         " installation directory");
    }
    String userDir = FileUtils2.canonicalPath(resolveTarget(installDir));
    File pluginDir = AgentLocator.resolveInstallFile(descriptor.pluginSubdir);
    File pluginJar = new File(pluginDir, "alvero-for-netbeans.jar");
    // The plugin jar goes into the modules folder of the user directory, and its XML descriptor
    // goes into config/Modules.
    copyPluginElevated(pluginJar, new File(userDir, "modules"));
    copyPluginElevated(new File(pluginDir, descriptor.descriptorName), new File(userDir, "config/Modules"));
    // The edition's ant/nblib folder receives its jar only when the edition directory exists; the
    // same check later decides whether module dependencies are added.
    File editionDir = resolveInDirectory(installDir, descriptor.edition);
    if (editionDir.isDirectory()) {
      copyPluginElevated(new File(pluginDir, descriptor.jarName),
                         new File(editionDir, "ant/nblib")
      );
    }
    String manifestText;
    try {
      // Reads the manifest.mf template entry, not META-INF/MANIFEST.MF, as text. The nested try
      // blocks close the stream and then the jar, and any close failure is added as suppressed to
      // an earlier exception.
      JarFile manifestJar = new JarFile(pluginJar);
      Throwable e = null;
      try {
        InputStream manifestStream = manifestJar.getInputStream(manifestJar.getJarEntry("manifest.mf"));
        Throwable e1 = null;
        try {
          manifestText = StringUtils.fromBytes(FileUtils2.readAllBytes(manifestStream));
        } catch (Throwable e2) {
          e1 = e2;
          throw e2;
        } finally {
          if (manifestStream != null) {
            if (e1 != null) {
              try {
                manifestStream.close();
              } catch (Throwable e2) {
                e1.addSuppressed(e2);
              }
            } else {
              manifestStream.close();
            }
          }
        }
      } catch (Throwable e1) {
        e = e1;
        throw e1;
      } finally {
        if (manifestJar != null) {
          if (e != null) {
            try {
              manifestJar.close();
            } catch (Throwable e1) {
              e.addSuppressed(e1);
            }
          } else {
            manifestJar.close();
          }
        }
      }
    } catch (IOException e) {
      throw new CleanupException("Cannot read from " + FileUtils2.canonicalPath(pluginJar), e);
    }
    // the manifest template's macro is replaced with the J2EE module dependencies of the installed edition
    String moduleVersions = "";
    if (editionDir.isDirectory()) {
      moduleVersions = readModuleVersion(editionDir, "org.netbeans.modules.j2eeserver/4", "modules/org-netbeans-modules-j2eeserver.jar");
      // The fixed J2EE dependency list is appended only when the j2eeserver version was read, so a
      // failed read leaves the macro replaced by an empty string. With implementation version V,
      // the text starts with org.netbeans.modules.j2eeserver/4 = V, followed by a comma, a newline
      // and a space.
      if (!moduleVersions.isEmpty()) {
        moduleVersions = moduleVersions
            + "org.netbeans.modules.j2ee.sun.appsrv/1 = 1,\n org.netbeans.modules.web.project > 1.0,\n org.netbeans.api.web.webmodule,"
            + "\n org.netbeans.modules.j2eeapis/1,\n ";
      }
    }
    String manifestContent = StringUtils.replace(manifestText, MODULES_MACRO_KEY, moduleVersions);
    Manifest manifest = new Manifest();
    // An IOException here, such as one from a malformed template, is rethrown as an unchecked
    // exception rather than as a CleanupException.
    try {
      manifest.read(new ByteArrayInputStream(StringUtils.toBytes(manifestContent)));
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    File outputJar = new File(userDir, "modules/alvero-for-netbeans.jar");
    try {
      JarFile sourceJar = new JarFile(pluginJar);
      Throwable e = null;
      try {
        // The JarOutputStream writes the new manifest as its first entry, which is why both
        // manifest names are skipped when copying; copying META-INF/MANIFEST.MF again would add a
        // duplicate entry.
        JarOutputStream out = new JarOutputStream(new FileOutputStream(outputJar), manifest);
        Throwable e1 = null;
        try {
          Enumeration enumeration = sourceJar.entries();
          while (enumeration.hasMoreElements()) {
            JarEntry entry = (JarEntry) enumeration.nextElement();
            String name = entry.getName();
            if (!name.equals("META-INF/MANIFEST.MF") && !name.equals("manifest.mf")) {
              // The data of each kept entry is streamed into the output through FileUtils.copy,
              // and the entry stream is closed even if copying fails.
              out.putNextEntry(entry);
              InputStream inputStream = sourceJar.getInputStream(entry);
              Throwable e2 = null;
              try {
                try {
                  FileUtils.copy(inputStream, out);
                } catch (Throwable e3) {
                  e2 = e3;
                  throw e3;
                }
              } finally {
                if (inputStream != null) {
                  if (e2 != null) {
                    try {
                      inputStream.close();
                    } catch (Throwable e3) {
                      e2.addSuppressed(e3);
                    }
                  } else {
                    inputStream.close();
                  }
                }
              }
            }
          }
        } catch (Throwable e2) {
          e1 = e2;
          throw e2;
        } finally {
          if (out != null) {
            if (e1 != null) {
              try {
                out.close();
              } catch (Throwable e2) {
                e1.addSuppressed(e2);
              }
            } else {
              out.close();
            }
          }
        }
      } catch (Throwable e1) {
        e = e1;
        throw e1;
      } finally {
        if (sourceJar != null) {
          if (e != null) {
            try {
              sourceJar.close();
            } catch (Throwable e1) {
              e.addSuppressed(e1);
            }
          } else {
            sourceJar.close();
          }
        }
      }
      return;
    } catch (IOException e) {
      throw new CleanupException("Cannot write file " + FileUtils2.canonicalPath(outputJar), e);
    }
  }

  /**
   * Tries each descriptor whose folder exists. core.jar is read at most once, on the first such
   * hit, and the text is reused for later descriptors. The first descriptor with any marker
   * contained in that text is returned. Null means none matched, which installTo reports as an
   * invalid installation directory.
   */
  @Nullable
  private static PluginDescriptor findDescriptor(@NotNull File installDir) {
    if (installDir == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String version = null;
    for (PluginDescriptor descriptor : KNOWN_INSTALLS) {
      if (resolveInDirectory(installDir, descriptor.folder).isDirectory()) {
        if (version == null) {
          // the platform version is searched for as plain text inside core.jar
          File coreJar = resolveInDirectory(installDir, "platform" + File.separator + "core" + File.separator + "core.jar");
          try {
            version = FileUtils2.readFileAsAscii(coreJar);
          } catch (IOException e) {
            throw new CleanupException("Cannot detect NetBeans version: error reading " + FileUtils2.canonicalPath(coreJar), e);
          }
        }
        String[] markers = descriptor.versionMarkers;
        for (String marker : markers) {
          if (version.contains(marker)) {
            return descriptor;
          }
        }
      }
    }
    return null;
  }

  /**
   * Builds the dependency line for moduleKey from the OpenIDE-Module-Implementation-Version
   * attribute in the module jar's manifest, as key = version followed by a comma, a newline and a
   * space. installTo passes the edition directory as installDir. When the jar cannot be read, the
   * error is logged and an empty string is returned.
   */
  @NotNull
  private static String readModuleVersion(File installDir, String moduleKey, @NotNull String jarPath) {
    if (jarPath == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    File jarFile = new File(installDir, jarPath);
    readFailed: {
      String version;
      try {
        JarFile moduleJar = new JarFile(jarFile);
        Throwable e = null;
        try {
          String value = moduleJar.getManifest().getMainAttributes().getValue(new Attributes.Name("OpenIDE-Module-Implementation-Version"));
          version = moduleKey + " = " + value + ",\n ";
        } catch (Throwable e1) {
          e = e1;
          throw e1;
        } finally {
          if (moduleJar != null) {
            if (e != null) {
              try {
                moduleJar.close();
              } catch (Throwable e1) {
                e.addSuppressed(e1);
              }
            } else {
              moduleJar.close();
            }
          }
        }
      } catch (IOException e) {
        Log.error("Cannot read file: " + FileUtils2.canonicalPath(jarFile), e);
        if ("" != null) {
          return "";
        }
        break readFailed;
      }
      if (version != null) {
        return version;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }
}
