/*
 * A base class for writers of instruction pages that fill HTML templates. The constants are
 * placeholder tokens substituted by the subclasses. The helpers supply the shared-server script
 * path, its description and link visibility, and read template resources as text.
 */
package com.alvero.youmonitor.instructions;

import com.alvero.ProfilerConfig;
import com.alvero.setup.ResourceLoader;
import com.alvero.util.FileUtils2;
import com.alvero.util.StringUtils;
import com.alvero.youmonitor.repository2.StandaloneRepositoryService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

abstract class InstructionsTemplate {
  protected static final String CSS = "__CSS__";
  protected static final String SHSRV_PATH = "__SHSRV_PATH__";
  protected static final String SHSRV_DESCRIPTION = "__SHSRV_DESCRIPTION__";
  protected static final String SHSRV_LINK_ATTR = "__SHSRV_LINK_ATTR__";
  protected static final String REPOSITORY_PATH = "__REPOSITORY_PATH__";

  public InstructionsTemplate() {}

  public abstract void writeInstructions(String repository);

  /**
   * Example on Unix: <install dir>/bin/shsrv.sh; on Windows it is shsrv.bat.
   */
  protected static String shsrvPath() {
    String shsrvScriptName = ProfilerConfig.isWindows ? "shsrv.bat" : "shsrv.sh";
    File dir = com.alvero.setup.AgentLocator.getInstallDir();
    File scriptFile = new File(dir, "bin/" + shsrvScriptName);
    String s = scriptFile.getAbsolutePath();
    if (s == null) throw new IllegalStateException("Method must not return null");
    return s;
  }

  protected String shsrvDescription() {
    // When the shared server is disabled, the description becomes empty and the template shows
    // nothing in its place.
    String whatIsShsrv = StandaloneRepositoryService.SHARED_SERVER_ENABLED ? readResource("/youmonitor/templates/shsrv.html") : "";
    if (whatIsShsrv == null) throw new IllegalStateException("Method must not return null");
    return whatIsShsrv;
  }

  protected String shsrvLinkAttribute() {
    // When disabled, the link is hidden with an inline style; when enabled, no attribute is added.
    String style = StandaloneRepositoryService.SHARED_SERVER_ENABLED ? "" : "style=\"display: none\"";
    if (style == null) throw new IllegalStateException("Method must not return null");
    return style;
  }

  protected String readResource(String resource) {
    if (resource == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    String result;
    try {
      try (InputStream s = ResourceLoader.openResource(resource)) {
        // Lines are joined with "\n", and the stream is closed by try-with-resources even if
        // reading fails.
        result = StringUtils.join(FileUtils2.readLinesFromStream(s), "\n", true);
      }
    } catch (IOException e) {
      // Here an IOException is wrapped in a plain RuntimeException.
      throw new RuntimeException(e);
    }
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }
}
