/*
 * Parses a line-based mapping text into ClassMapping objects. Each line is trimmed and read in
 * order. A line starting with "Class: " opens a new current mapping; later lines with a
 * parenthesis or an arrow are added to it as method or field mappings. Member lines before the
 * first class line, or after a class line that yields no mapping, are dropped.
 */
package com.alvero.mapping.text;

import com.alvero.deobfuscator.ClassMapping;
import com.alvero.util.FileUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.StringTokenizer;

public final class TextMappingLoader {
  private static final String CLASS_PREFIX = "Class: ";
  private static final String NAME_NOT_CHANGED = "NameNotChanged";
  private static final String ARROW = "=>";

  private TextMappingLoader() {}

  public static ClassMapping[] load(File path) throws FileNotFoundException {
    ArrayList<ClassMapping> classes = new ArrayList<ClassMapping>();
    ClassMapping current = null;
    for (String line : FileUtils2.readLines(path)) {
      line = line.trim();
      if (line.startsWith(CLASS_PREFIX)) {
        current = parseClass(line);
        if (current != null) {
          classes.add(current);
        }
      } else if (line.contains("(")) {
        if (current != null) {
          parseMethod(line, current);
        }
      } else if (line.contains(ARROW)) {
        if (current != null) {
          parseField(line, current);
        }
      }
    }
    return ClassMapping.toArray(classes);
  }

  private static ClassMapping parseClass(String line) {
    if (line == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    int nameNotChangedIndex = line.indexOf(NAME_NOT_CHANGED);
    if (nameNotChangedIndex != -1) {
      // A class marked unchanged maps to itself, named by the last token before the marker; for
      // example, "Class: a.B NameNotChanged" gives a.B to a.B.
      String name = lastToken(line.substring(0, nameNotChangedIndex));
      return new ClassMapping(name, name);
    }

    int arrowIndex = line.indexOf(ARROW);
    if (arrowIndex == -1)
      return null;
    // The name is the last token before the arrow and the target is the first token after it; for
    // example, "Class: a.B => c.D extra" gives a.B to c.D.
    String name = lastToken(line.substring(0, arrowIndex - 1));
    String target = firstToken(line.substring(arrowIndex + ARROW.length()));
    return new ClassMapping(name, target);
  }

  private static void parseField(String line, ClassMapping current) {
    if (line == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (current == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    int arrowIndex = line.indexOf(ARROW);
    if (arrowIndex == -1)
      return;
    String name = lastToken(line.substring(0, arrowIndex - 1));
    String target = firstToken(line.substring(arrowIndex + ARROW.length()));
    // Missing names or targets, and names that do not start like a Java identifier (for example,
    // one starting with a digit), add no field.
    if (name == null || target == null || !Character.isJavaIdentifierStart(name.charAt(0)))
      return;
    current.addFieldMapping(name, target);
  }

  private static void parseMethod(String line, ClassMapping current) {
    if (line == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (current == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    int arrowIndex = line.indexOf(ARROW);
    if (arrowIndex == -1)
      return;
    String head = line.substring(0, arrowIndex - 1);
    int paren = head.indexOf('(');
    if (paren == -1)
      return;
    String name = lastToken(head.substring(0, paren));
    String target = firstToken(line.substring(arrowIndex + ARROW.length()));
    // Arguments run from the parenthesis to just before the arrow. For example, "int foo(int,
    // String) => a" gives name foo, arguments "(int, String)" and target a.
    String arguments = head.substring(paren).trim();
    if (name == null || target == null)
      return;
    current.addMethodMapping(name, arguments, target);
  }

  private static String lastToken(String s) {
    if (s == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // Splits on spaces and tabs only; blank input yields null.
    StringTokenizer tokenizer = new StringTokenizer(s.trim(), " \t");
    String last = null;
    while (tokenizer.hasMoreElements()) {
      last = tokenizer.nextToken();
    }
    return last;
  }

  private static String firstToken(String s) {
    if (s == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    StringTokenizer tokenizer = new StringTokenizer(s.trim(), " \t");
    if (tokenizer.hasMoreElements())
      return tokenizer.nextToken();
    else
      return null;
  }
}
