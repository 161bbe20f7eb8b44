/*
 * Adds the profiling agent to a WildFly setup in one of two ways, chosen by file name. A name
 * ending in .xml is treated as a domain configuration and patched as a DOM document. Any other
 * file goes to the parent's script patching, with patchLine as the per-line hook overridden here.
 * getOutputFile and getSuccessMessage make the same .xml split, so the message names the file that
 * was actually written beside the input.
 */
package com.alvero.config;

import com.alvero.ProfilerConfig;
import com.alvero.runtime.Quoter;
import com.alvero.setup.AgentLocator;
import com.alvero.util.Asserts;
import com.alvero.util.FileUtils2;
import com.alvero.util.StringUtils;
import com.alvero.util.XmlElements;
import com.alvero.util.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class WildFlyConfigurator extends PatchingScript {
  /**
   * Launch prefixes recognised in startup scripts, fixed once per platform: batch forms on
   * Windows, shell forms elsewhere. The first prefix that matches wins, so "java " is tried before
   * the JAVA variable forms.
   */
  private static final String[] STARTUP_ARGS_PREFIXES = ProfilerConfig.isWindows ?
      new String[]{"java ", "\"%JAVA%\" "} :
      new String[]{"java ", "exec \"$JAVA\" ", "\"$JAVA\" ", "eval \\\"$JAVA\\\" "};

  public WildFlyConfigurator() {
    super(
        "Wild_Fly standalone mode startup script"
        ,
        ("Startup script is usually located at <JBOSS_HOME>/bin/"
            + (ProfilerConfig.isWindows ? "*.bat" : "*.sh")
            + ".\n"
            + "Domain mode configuration file is usually located at <JBOSS_HOME>/domain/configuration/domain.xml")
            .replace('/', File.separatorChar)
            + "."
    );
  }

  @NotNull
  @Override
  public ServerType getServerType() {
    ServerType serverType = ServerType.WILDFLY;
    if (serverType == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return serverType;
  }

  @Override
  @Nullable
  public String getSessionName() {
    String str3 = "WildFly";
    if (str3 == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return str3;
  }

  @Override
  @NotNull
  public File getOutputFile(@NotNull File inputFile) {
    if (inputFile == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // An .xml file gets the profiled name in its own directory; any other file uses the parent's
    // naming rule.
    if (FileUtils2.nameEndsWith(inputFile, ".xml")) {
      File file = new File(inputFile.getParentFile(), getProfiledName(inputFile.getName()));
      if (file != null) {
        return file;
      }
    } else {
      File outputFile = super.getOutputFile(inputFile);
      if (outputFile != null) {
        return outputFile;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  @Override
  @NotNull
  public String getSuccessMessage(@NotNull File outputFile) {
    if (outputFile == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (!FileUtils2.nameEndsWith(outputFile, ".xml")) {
      String superRet = super.getSuccessMessage(outputFile);
      if (superRet != null) {
        return superRet;
      }
    } else {
      String n = outputFile.getName();
      String str = "A new config file is created:\n\n" +
          outputFile.getParentFile().getAbsolutePath() + File.separator + getProfiledName(n) + "\n\n" +
          "To profile the server:\n\n" +
          "1) [Recommended] Backup original '" + n + "'\n" +
          "2) Rename '" + getProfiledName(n) + "' to '" + n + "'\n" +
          "3) Start the server";
      if (str != null) {
        return str;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  @Override
  @NotNull
  public FileFilter getFileFilter() {
    WildFlyFileFilter filter = new WildFlyFileFilter(this);
    if (filter == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return filter;
  }

  @Override
  public boolean patchFile(@NotNull File f) throws IOException {
    if (f == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (FileUtils2.nameEndsWith(f, ".xml")) {
      return updateDomainConfig(f);
    }
    return super.patchFile(f);
  }

  /**
   * "sh/bat" modification
   */
  @Override
  @Nullable
  public String patchLine(@NotNull String line) {
    if (line == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Matching uses the trimmed line so indented commands are found, but the split point comes
    // from the untrimmed line so the indentation is kept. With prefix "java " and line "  java -cp
    // x Main", the index is 2 and the result is "  java ", a space, the quoted agent command, a
    // space, then "-cp x Main".
    String trimmedLine = line.trim();
    for (String prefix : STARTUP_ARGS_PREFIXES) {
      if (trimmedLine.startsWith(prefix)) {
        int index = line.indexOf(prefix);
        // A trimmed line that starts with the prefix must contain it, so -1 cannot occur here;
        // Asserts.fail guards this.
        if (index == -1) {
          Asserts.fail();
        }
        return line.substring(0, index + prefix.length())
            + " " + StringUtils.quoteArgument(getAgentCommand())
            + " " + line.substring(index + prefix.length());
      }
    }

    // Null means no prefix matched, so this line gets no agent argument.
    return null;
  }

  private boolean updateDomainConfig(@NotNull File inputFile) throws IOException {
    if (inputFile == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    String outputFileName = inputFile.getName();
    Document doc = XmlUtils.readDocument(inputFile);
    boolean success = false;

    Element documentElement = doc.getDocumentElement();
    // Only a root element named domain is patched. Any other root, or a domain with no jvm element
    // under server-groups and server-group, returns false and writes nothing.
    if ((documentElement != null) && "domain".equals(documentElement.getTagName())) {
      for (Element serverGroups
          : new XmlElements(documentElement, "server-groups")) {
        for (Element serverGroup : new XmlElements(serverGroups, "server-group")) {
          String serverGroupName = StringUtils.normalize(serverGroup.getAttribute("name"));
          for (Element jvmElem : new XmlElements(serverGroup, "jvm")) {
            // Options whose value is null, or is blank once agent paths are stripped, are removed
            // before the new option is added.
            for (Element elem : new XmlElements(jvmElem, "jvm-options")) {
              removeEmptyOptions(elem);
            }
            // A missing jvm-options element is created and inserted before the first element that
            // XmlElements yields for jvm, or appended if there is none.
            Element jvmOptions = XmlElements.findChild(jvmElem, "jvm-options");
            if (jvmOptions == null) {
              jvmOptions = doc.createElement("jvm-options");
              insertChild(new XmlElements(jvmElem), jvmElem, jvmOptions);
            }
            Element option = doc.createElement("option");
            option.setAttribute("value", buildSessionName(serverGroupName));
            // The new option goes before the first existing option, so it comes first in
            // jvm-options.
            insertChild(new XmlElements(jvmOptions, "option"), jvmOptions, option);
            // One patched jvm element in any server group is enough for the file to be written.
            success = true;
          }
        }
      }

      if (!success) {
        return false;
      }
    } else {
      return false;
    }

    outputFileName = getProfiledName(outputFileName);

    File outputFile = new File(inputFile.getParentFile(), outputFileName);
    XmlUtils.writeDocument(doc, outputFile);
    return true;
  }

  /**
   * Joins the group name with "WildFly", quotes it, adds it as a sessionname option, and returns
   * the full agent option string.
   */
  @NotNull
  public final String buildSessionName(@NotNull String prefix) {
    if (prefix == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String sessionName = StringUtils.combine(prefix, getSessionName());
    sessionName = Quoter.quote(sessionName);
    options.add("sessionname=" + sessionName);

    String buildAgentOption = AgentLocator.buildAgentOption(AgentLocator.copyAgentToSafePath(quoted), options.toOptionString());
    if (buildAgentOption == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return buildAgentOption;
  }


  /**
   * Matching elements are gathered first and removed after the loop, so the element walk is not
   * changed while it runs.
   */
  private static void removeEmptyOptions(@NotNull Element jvmOptionsElem) {
    if (jvmOptionsElem == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    List<Element> elemsToRemove = new ArrayList<>();
    for (Element elem : new XmlElements(jvmOptionsElem, "option")) {
      String val = elem.getAttribute("value");
      if ((val == null)
          || AgentOptions.stripAgentPaths(val).trim().isEmpty()
          ) {
        elemsToRemove.add(elem);
      }
    }
    for (Element elem : elemsToRemove) {
      jvmOptionsElem.removeChild(elem);
    }
  }


  /**
   * The iterator's current position decides the slot: newChild goes before the next element it
   * yields, or is appended when it is exhausted. A fresh iterator therefore means the first
   * matching child.
   */
  public static void insertChild(@NotNull XmlElements elements, @NotNull Element parent, Element newChild) {
    if (elements == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (parent == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (elements.hasNext()) {
      Element elem = elements.nextElement();
      parent.insertBefore(newChild, elem);
    } else {
      parent.appendChild(newChild);
    }
  }
}
