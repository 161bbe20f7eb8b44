/*
 * Patches a WebSphere server.xml so the server starts with the profiling agent. patchFile reads
 * the XML, finds processDefinitions, makes sure it has a jvmEntries child and rewrites that
 * child's genericJvmArguments attribute. It then writes a separate profiled copy next to the
 * input. getSuccessMessage tells the user to back up the original and rename the copy, and
 * getFileFilter limits selection to server.xml.
 */
package com.alvero.config;

import com.alvero.util.XmlElements;
import com.alvero.util.XmlUtils;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class WebSphereConfigurator extends StartupScript {
  private static final String SERVER_XML_NAME = "server.xml";
  private static final String JVM_ARGUMENTS_ATTRIBUTE = "genericJvmArguments";

  public WebSphereConfigurator() {
    // The two strings are the label and the hint passed to the parent. Slashes in the hint become
    // the platform separator, so Windows shows backslashes.
    super(
        "Server _configuration file",
        ("Usually located at <WAS_HOME>/profiles/<APP_SERVER_NAME>/config/cells/<CELL_NAME>\n"
            + "  /nodes/<NODE_NAME>/servers/<SERVER_NAME>/").replace('/', File.separatorChar)
            + SERVER_XML_NAME + ".");
  }

  @NotNull
  @Override
  public ServerType getServerType() {
    ServerType serverType = ServerType.WEBSPHERE;
    if (serverType == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return serverType;
  }

  @NotNull
  @Override
  public FileFilter getFileFilter() {
    WebSphereFileFilter fileFilter = new WebSphereFileFilter(this);
    if (fileFilter == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return fileFilter;
  }

  @Override
  @NotNull
  public String getSuccessMessage(@NotNull File outputFile) {
    if (outputFile == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String name = outputFile.getName();
    StringBuilder sb = new StringBuilder();
    // The path shown is the parent directory plus the profiled form of the name, which is the same
    // location patchFile writes to for this file.
    sb.append("A new config file is created:\n\n")
        .append(outputFile.getParentFile().getAbsolutePath()).append(File.separator).append(getProfiledName(name))
        .append("\n\n")
        .append("To profile the server:\n\n")
        .append("1) [Recommended] Backup original '").append(name).append("'\n")
        .append("2) Rename '").append(getProfiledName(name)).append("' to '").append(name).append("'\n")
        .append("3) Start IBM WebSphere Application Server");
    String str = sb.toString();
    if (str == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return str;
  }


  @Override
  public boolean patchFile(@NotNull File inputFile) throws IOException {
    if (inputFile == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    Document doc = XmlUtils.readDocument(inputFile);

    Element docElem = doc.getDocumentElement();
    Element processDefinitionsElem = XmlElements.findChild(docElem, "processDefinitions");
    // Without processDefinitions nothing is changed or written, and false reports that the file
    // could not be patched.
    if (processDefinitionsElem == null) {
      return false;
    }

    Element jvmEntriesElem = XmlElements.findChild(processDefinitionsElem, "jvmEntries");
    if (jvmEntriesElem == null) {
      jvmEntriesElem = doc.createElement("jvmEntries");
      processDefinitionsElem.appendChild(jvmEntriesElem);
    }

    // Under the DOM standard a missing attribute reads as an empty string, so the isEmpty test
    // below covers it. For example, "-Xmx512m" becomes "-Xmx512m" followed by a space and the
    // agent command, and an empty value becomes the agent command alone.
    String prevArguments = jvmEntriesElem.getAttribute(JVM_ARGUMENTS_ATTRIBUTE);
    // remove previous agent info if present
    prevArguments = AgentOptions.stripAgentPaths(prevArguments);
    String agentInfo = getAgentCommand();
    String arguments = prevArguments.isEmpty() ? agentInfo : (prevArguments + " " + agentInfo);
    jvmEntriesElem.setAttribute(JVM_ARGUMENTS_ATTRIBUTE, arguments);

    // The copy is written beside the input under the profiled name, so the input file itself is
    // left as it was.
    String outputFileName = getProfiledName(inputFile.getName());
    File outputFile = new File(inputFile.getParentFile(), outputFileName);
    XmlUtils.writeDocument(doc, outputFile);

    return true;
  }

  @Override
  @Nullable
  public String getSessionName() {
    String str = "WebSphere";
    if (str == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return str;
  }
}
