/*
 * Makes a profiled copy of a GlassFish domain.xml by editing it as text rather than parsing it as
 * XML. patchFile reads the file and builds a masked copy of equal length in which certain lexer
 * tokens are blanked. It searches the masked copy, so matches inside those tokens are ignored
 * while the indexes still fit the real text. It drops the first existing profiler element, inserts
 * a new one before the first <jvm-options>, and writes the result beside the input under
 * getProfiledName; getSuccessMessage names that file and the rename steps.
 */
package com.alvero.config;

import com.alvero.lexer.Lexer;
import com.alvero.util.FileUtils2;

import java.io.CharArrayReader;
import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NotNull;

public final class GlassFishConfigFile extends StartupScript {
  private static final String DOMAIN_FILE_NAME = "domain.xml";

  public GlassFishConfigFile() {
    super("Domain _configuration file", "Usually located at <SERVER_HOME>/domains/<DOMAIN_NAME>/config/".replace('/', File.separatorChar)+DOMAIN_FILE_NAME+".");
  }

  @Override
  @NotNull
  public ServerType getServerType() {
    final ServerType x = ServerType.GLASSFISH; if (x == null) { throw new IllegalStateException("Method must not return null"); } return x;
  }

  @Override
  @NotNull
  public String getSessionName() {
    final String x = "GlassFish"; if (x == null) { throw new IllegalStateException("Method must not return null"); } return x;
  }

  @NotNull
  public FileFilter getFileFilter() {
    final GlassFishFileFilter x = new GlassFishFileFilter(this); if (x == null) { throw new IllegalStateException("Method must not return null"); } return x;
  }

  @SuppressWarnings({"HardcodedFileSeparator"})
  public boolean patchFile(@NotNull final File in) throws IOException {
    if (in == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }
    String text = FileUtils2.readFileText(in);
    // Every search below runs on the masked text, and every cut is made on the real text at the
    // same index.
    String patched = maskComments(text);

    final String profiler = "<profiler";
    int index = patched.indexOf(profiler);
    // Any earlier profiler element is cut out first, so repeated runs do not leave two; for
    // example a<profiler x/>b has index 1 and end 12, and becomes ab.
    if (index != -1) {
      int end = patched.indexOf("</profiler>");
      int delta;
      if (end != -1) {
        delta = "</profiler>".length();
      } else {
        // self-closing <profiler ... />
        end = patched.indexOf("/>", index);
        if (end == -1) throw new IOException("Failed to parse " + in);
        delta = "/>".length();
      }

      text = text.substring(0, index) + text.substring(end + delta);
      // The mask is rebuilt because the cut shifted every later offset.
      patched = maskComments(text);
    }

    final String jvmArg = "<jvm-options>";
    index = patched.indexOf(jvmArg);
    // A file with no <jvm-options> outside masked tokens is rejected and nothing is written.
    if (index == -1) throw new IOException("Failed to parse " + in);
    // The new element goes directly before the first <jvm-options>, so it ends up inside whatever
    // element held that one.
    text = text.substring(0, index) + profilerElement() + text.substring(index);

    FileUtils2.writeText(new File(in.getParent() + File.separator + getProfiledName(in.getName())), text);
    return true;
  }

  @NotNull
  private String maskComments(@NotNull final String text) {
    if (text == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }

    final StringBuilder builder = new StringBuilder(text.length());
    final Lexer lexer = new Lexer(new CharArrayReader(text.toCharArray()));
    int kind;
    while ((kind = lexer.getKind()) >= 0) {
      final int start = lexer.getLength();
      final int end = lexer.getEnd();
      final int tokenLength = end - lexer.getStart();

      switch (kind) {
        case 12:
        case 13:
        case 14:
          // blanked out so that offsets stay the same as in the original text
          for (int i = 0; i < tokenLength; i++) {
            builder.append(' ');
          }
          break;

        default:
          builder.append(text, start, start + tokenLength);
      }

      lexer.reset();
    }

    final String x = builder.toString(); if (x == null) { throw new IllegalStateException("Method must not return null"); } return x;
  }

  @NotNull
  private String profilerElement() {
    final String x = "<profiler name=\"Acme Profiler 2019.1-b117\" enabled=\"true\">\n" +
                     "  <jvm-options>"+getAgentCommand()+"</jvm-options>\n" +
                     "  <jvm-options>-Dcom.sun.enterprise.server.ss.ASQuickStartup=false</jvm-options>\n" +
                     "</profiler>\n\n";
    if (x == null) { throw new IllegalStateException("Method must not return null"); } return x;
  }

  @NotNull
  public String getSuccessMessage(@NotNull final File file) {
    if (file == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }

    final String name = file.getName();
    final String x = "A new config file is created:\n\n"+file.getParentFile().getAbsolutePath()+File.separator+getProfiledName(name) +"\n\n"+
           "To profile the server:\n\n"+
           "1) [Recommended] Backup original '"+name+"'\n"+
           "2) Rename '" +getProfiledName(name)+"' to '"+name+"'\n"+
           "3) Start the application server"; if (x == null) { throw new IllegalStateException("Method must not return null"); } return x;
  }
}
