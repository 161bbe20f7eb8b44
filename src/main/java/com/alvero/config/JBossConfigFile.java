/*
 * Prepares a profiled copy of a JBoss launch configuration in one of two ways, chosen by whether
 * the file name ends in .xml. Startup scripts go through the inherited line patcher, which hands
 * lines to patchLine to put the agent command after the java invocation. A domain.xml is parsed as
 * XML instead: every jvm of every server group gets one agent option named after its group, and
 * the document is saved beside the original under getProfiledName. getOutputFile and
 * getSuccessMessage follow the same split.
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

import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class JBossConfigFile extends PatchingScript {
  /**
   * Launch prefixes matched against the trimmed line, each ending in a space; the Unix set also
   * covers exec and eval forms that invoke the $JAVA variable.
   */
  @SuppressWarnings({"HardcodedFileSeparator"})
  @NonNls
  private static final String[] javaCommandPrefixes
      = ProfilerConfig.isWindows
        ? new String[]{"java ", "\"%JAVA%\" "}
        : new String[]{"java ", "exec \"$JAVA\" ", "\"$JAVA\" ", "eval \\\"$JAVA\\\" "};

  public JBossConfigFile() {
    super("_JBoss standalone mode startup script or domain mode configuration file",
          ("Startup script is usually located at <JBOSS_HOME>/bin/" +
           (ProfilerConfig.isWindows ? "*.bat" : "*.sh") +
           ".\nDomain mode configuration file is usually located " +
           "at <JBOSS_HOME>/domain/configuration/domain.xml").replace('/', File.separatorChar)+'.');
  }

  @NotNull
  public ServerType getServerType() {
    final ServerType x = ServerType.JBOSS; if (x == null) { throw new IllegalStateException("Method must not return null"); } return x;
  }

  @NotNull
  public String getSessionName() {
    final String x = "JBoss"; if (x == null) { throw new IllegalStateException("Method must not return null"); } return x;
  }

  @Override
  public File getOutputFile(final File in) {
    if (in == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }
    // A domain.xml copy goes beside the input under getProfiledName; scripts use the inherited
    // naming.
    if (FileUtils2.nameEndsWith(in, ".xml")) {
      final File x = new File(in.getParentFile(), getProfiledName(in.getName())); if (x == null) { throw new IllegalStateException("Method must not return null"); } return x;
    } else {
      final File x = super.getOutputFile(in); if (x == null) { throw new IllegalStateException("Method must not return null"); } return x;
    }
  }

  @NotNull
  public String getSuccessMessage(@NotNull final File file) {
    if (file == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }
    // Scripts reuse the inherited message, while the XML branch spells out the backup and rename
    // steps.
    if (!FileUtils2.nameEndsWith(file, ".xml")) {
      final String x = super.getSuccessMessage(file); if (x != null) { return x; }
    } else {
      final String name = file.getName();

      final String x = "A new config file is created:\n\n"+
             file.getParentFile().getAbsolutePath()+File.separator+getProfiledName(name)+"\n\n"+
             "To profile the server:\n\n"+
             "1) [Recommended] Backup original '"+name+"'\n"+
             "2) Rename '"+getProfiledName(name)+"' to '"+name+"'\n"+
             "3) Start the server";
      if (x != null) { return x; }
    }

    throw new IllegalStateException("Method must not return null");
  }

  @NotNull
  public FileFilter getFileFilter() {
    final JBossFileFilter x = new JBossFileFilter(this); if (x == null) { throw new IllegalStateException("Method must not return null"); } return x;
  }

  public boolean patchFile(final File in) throws IOException {
    if (in == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }
    return FileUtils2.nameEndsWith(in, ".xml") ? patchDomainXml(in) : super.patchFile(in);
  }

  /**
   * Inserts the agent command right after the java command of the line.
   *
   * @param line a line to patch
   * @return a modified line, or null if the line does not start with a known java command
   */
  public String patchLine(@NotNull final String line) {
    if (line == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }

    final String trimmed = line.trim();
    // The first prefix that begins the trimmed line wins, and its position is then looked up in
    // the untrimmed line so indentation survives. For "  java -Xmx1g Main" the index is 2 and the
    // result is "  java  <quoted agent command> -Xmx1g Main", with two spaces because the prefix
    // already ends in one.
    for (String cmd : javaCommandPrefixes) {
      if (trimmed.startsWith(cmd)) {
        final int index = line.indexOf(cmd);
        if (index == -1) Asserts.fail();
        return line.substring(0, index + cmd.length()) + ' ' + StringUtils.quoteArgument(getAgentCommand())
            + ' ' + line.substring(index + cmd.length());
      }
    }

    return null;
  }

  private boolean patchDomainXml(@NotNull final File in) throws IOException {
    if (in == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }
    final String name = in.getName();
    final Document domainXml = XmlUtils.readDocument(in);
    boolean patched = false;

    final Element domain = domainXml.getDocumentElement();
    // Only a root element named domain is patched; any other root returns false without writing.
    if (domain != null && "domain".equals(domain.getTagName())) {
      for (Element serverGroups : new XmlElements(domain, "server-groups")) {
        for (Element group : new XmlElements(serverGroups, "server-group")) {
          final String groupName = StringUtils.nullToEmpty(group.getAttribute("name"));
          for (Element jvm : new XmlElements(group, "jvm")) {
            for (Element jvmOptions : new XmlElements(jvm, "jvm-options")) {
              // Options whose value is null or holds nothing but agent paths, as judged by
              // AgentOptions.stripAgentPaths, are dropped before the new option is added.
              removeOptions(jvmOptions);
            }
            Element jvmOptions = XmlElements.findChild(jvm, "jvm-options");
            // A jvm with no jvm-options child gets a new one, placed before the first element that
            // new XmlElements(jvm) yields, or appended if there is none.
            if (jvmOptions == null) {
              jvmOptions = domainXml.createElement("jvm-options");
              insertOption(new XmlElements(jvm), jvm, jvmOptions);
            }

            final Element agentOption = domainXml.createElement("option");
            agentOption.setAttribute("value", buildAgentOption(groupName));
            // The agent option is placed before the first remaining option, so it comes first in
            // the list.
            insertOption(new XmlElements(jvmOptions, "option"), jvmOptions, agentOption);

            patched = true;
          }
        }
      }
    } else {
      return false;
    }

    // A domain with no server-group jvm element produces no file and returns false.
    if (!patched) return false;

    final String newName = getProfiledName(name);
    XmlUtils.writeDocument(domainXml, new File(in.getParentFile(), newName));
    return true;
  }

  @NotNull
  public final String buildAgentOption(@NotNull final String serverGroup) {
    if (serverGroup == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }
    // The session name is the quoted server group name, or getSessionName() as the
    // StringUtils.orDefault fallback, so each group's session is named after its group.
    final String sessionname = Quoter.quote(StringUtils.orDefault(serverGroup, getSessionName()));
    options.add("sessionname="+sessionname);
    final String x = AgentLocator.buildAgentOption(AgentLocator.copyAgentToSafePath(quoted), options.toOptionString()); if (x == null) { throw new IllegalStateException("Method must not return null"); } return x;
  }

  private static void removeOptions(@NotNull final Element element) {
    if (element == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }
    // Matches are collected first and removed afterwards, so the children are not changed while
    // XmlElements walks them.
    final ArrayList<Element> elementList = new ArrayList<Element>();
    for (Element option : new XmlElements(element, "option")) {
      final String opt = option.getAttribute("value");
      if (opt == null || AgentOptions.stripAgentPaths(opt).trim().isEmpty()) {
        elementList.add(option);
      }
    }

    for (Element option : elementList) {
      element.removeChild(option);
    }
  }

  public static void insertOption(@NotNull final XmlElements existing, @NotNull final Element jvmOptions, @NotNull final Element newOption) {
    if (existing == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }
    if (jvmOptions == null) { throw new IllegalArgumentException("Parameter 2 must not be null"); }
    // Inserts newOption before the next element that existing yields, or appends it otherwise;
    // this advances existing by one element, so each call needs a fresh instance.
    if (existing.hasNext()) {
      jvmOptions.insertBefore(newOption, existing.nextElement());
    } else {
      jvmOptions.appendChild(newOption);
    }
  }
}
