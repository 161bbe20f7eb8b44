/*
 * Opens the Silverlight profiling dialog and finds the browsers that seed it. performAction throws
 * CleanupException instead of opening the dialog unless ClrProfilerSetup reports Silverlight as
 * debuggable. findBrowsers takes iexplore.exe's registered open command through putNameValue and,
 * on 64-bit machines, adds the two standard Internet Explorer paths under the system drive. It
 * returns the list sorted case-insensitively.
 */
package com.alvero.actions;

import com.alvero.Natives;
import com.alvero.clr.ClrProfilerSetup;
import com.alvero.setup.AgentLocator;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.util.ArrayUtil;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class SilverlightProfileAction extends ActionItem
{
  @Override
  public void performAction (UiContext context)
  {
    if (!ClrProfilerSetup.isSilverlightDebuggable ())
      throw new CleanupException ("To profile Silverlight applications, install Silverlight Developer Runtime (version 4 or newer)");

    new SilverlightPanel().showDialog ("Profile Silverlight Application");
  }

  // Extracts the executable from the registered shell "open" command, if that file exists
  private static String putNameValue(String key) {
    // Parses the executable out of the command string. For a command starting with a quoted path,
    // the text between the quotes is taken; for C:\IE\iexplore.exe %1 the text before the first
    // space is taken; with no space the whole string is used. An unterminated quote gives null,
    // and so does a path that is not an existing file.
    String keyPath = key + "\\shell\\open\\command";
    String command = Natives.getWinRegStringValue(1, keyPath, "", false);
    if (command == null) {
      return null;
    }

    int startIndex = 0;
    int endIndex;
    if (command.startsWith("\"")) {
      startIndex = 1;
      endIndex = command.indexOf('\"', startIndex);
      if (endIndex == - 1) {
        return null;
      }
    } else {
      if (!command.contains(" ")) {
        endIndex = command.length();
      } else {
        endIndex = command.indexOf(' ');
      }
    }
    String file = command.substring(startIndex, endIndex);
    return new File(file).isFile() ? file : null;
  }

  static String[] findBrowsers() {
    ArrayList<String> browsers = Stream.of(new String[]{"Applications\\iexplore.exe"}).map(SilverlightProfileAction::putNameValue).filter(Objects::nonNull).collect(Collectors.toCollection(ArrayList::new));
    if (AgentLocator.is64BitMachine()) {
      String systemDrive = System.getenv("SystemDrive");
      if (systemDrive == null) {
        Asserts.fail();
      }

      String[] possibleBrowsers = new String[]{systemDrive + "\\Program Files\\Internet Explorer\\iexplore.exe", systemDrive + "\\Program Files (x86)\\Internet Explorer\\iexplore.exe"};
      String[] candidates = possibleBrowsers;
      int count = possibleBrowsers.length;

      for(int index = 0; index < count; ++index) {
        String possibleBrowser = candidates[index];
        // A fixed path is skipped only when the list already holds it, compared ignoring case;
        // fixed paths are added without checking that the file exists.
        boolean hasEqualFile = false;
        Iterator iterator = browsers.iterator();

        while(iterator.hasNext()) {
          String file = (String)iterator.next();
          if (file.equalsIgnoreCase(possibleBrowser)) {
            hasEqualFile = true;
            break;
          }
        }

        if (!hasEqualFile) {
          browsers.add(possibleBrowser);
        }
      }
    }

    // Of the two fixed paths, the Program Files (x86) one sorts first, because after "Program
    // Files" a space orders before a backslash.
    browsers.sort(String.CASE_INSENSITIVE_ORDER);
    String[] result = ArrayUtil.toStringArray(browsers);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return result;
    }
  }
}
