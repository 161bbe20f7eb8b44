/*
 * Reads an XML mapping file into ClassMapping objects from the first map element under the root.
 * Its children are walked twice. The first pass collects package and class renamings, so the
 * second pass can build each class's target name even when its package or outer class appears
 * later in the file. In the second pass, each class element starts a new current mapping, and the
 * method and field elements after it attach to that mapping.
 */
package com.alvero.mapping.xml;

import com.alvero.deobfuscator.ClassMapping;
import com.alvero.util.Asserts;
import com.alvero.util.StringUtils;
import com.alvero.util.XmlUtils;
import com.alvero.util.XmlElements;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public final class XmlMappingLoader {
  private XmlMappingLoader() {}

  public static ClassMapping[] load(File path) throws IOException {
    if (path == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    HashMap<String, String> packages = new HashMap<String, String>();
    ArrayList<ClassMapping> classes = new ArrayList<ClassMapping>();
    Element root = XmlUtils.readDocument(path).getDocumentElement();
    XmlElements children = new XmlElements(root, "map");
    // A root without a map child is a format error; map elements after the first are never read.
    if (!children.hasNext())
      throw new IOException(path.getAbsolutePath() + ": missing tag 'map'");
    Element mapElement = children.nextElement();
    HashMap<String, String> classNames = new HashMap<String, String>();
    for (Element child : new XmlElements(mapElement)) {
      // Every child, whatever its tag, needs non-empty name and map attributes, or loading stops
      // with an IOException.
      String name = getRequiredAttribute(child, "name");
      String target = getRequiredAttribute(child, "map");
      if ("package".equals(child.getTagName())) {
        addPackageName(name, target, packages);
      } else if ("class".equals(child.getTagName())) {
        classNames.put(name, target);
      }
    }
    ClassMapping current = null;
    for (Element child : new XmlElements(mapElement)) {
      String name = getRequiredAttribute(child, "name");
      String target = getRequiredAttribute(child, "map");
      if ("class".equals(child.getTagName())) {
        current = createClass(name, packages, classNames);
        classes.add(current);
      } else if ("method".equals(child.getTagName())) {
        // A method or field that comes before any class has no mapping to attach to, so the
        // assertion fails.
        if (current == null)
          Asserts.fail();
        addMethod(name, target, current);
      } else if ("field".equals(child.getTagName())) {
        if (current == null)
          Asserts.fail();
        current.addFieldMapping(name, target);
      }
    }
    return ClassMapping.toArray(classes);
  }

  /**
   * Builds a package's full target by prefixing the mapped outer package: with a mapped to x
   * already stored, package a.b mapped to y becomes x.y. An outer package that has not been stored
   * yet keeps its own name, so nested packages depend on file order.
   */
  private static void addPackageName(String name, String target, Map<String, String> packages) {
    if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (packages == null) throw new IllegalArgumentException("Parameter 3 must not be null");
    int lastDot = name.lastIndexOf('.');
    String prefix;
    if (lastDot != -1) {
      String outerName = name.substring(0, lastDot);
      String outerMapped = packages.get(outerName);
      prefix = StringUtils.orDefault(outerMapped, outerName) + ".";
    } else {
      prefix = "";
    }
    packages.put(name, prefix + target);
  }

  /**
   * Builds the target name piece by piece along $ separators. Each prefix of the name up to a $ is
   * looked up in classNames, replaced by its mapping if present, and the pieces are joined with $.
   * For example, with a.Outer mapped to p, a.Outer$In mapped to q and no entry for package a,
   * a.Outer$In becomes "a.p$q".
   */
  private static ClassMapping createClass(String name, Map<String, String> packages, HashMap<String, String> classNames) {
    if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (packages == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    if (classNames == null) throw new IllegalArgumentException("Parameter 3 must not be null");
    int lastDot = name.lastIndexOf('.');
    String prefix;
    if (lastDot != -1) {
      String outerName = name.substring(0, lastDot);
      prefix = StringUtils.orDefault(packages.get(outerName), outerName) + ".";
    } else {
      prefix = "";
    }
    StringBuilder builder = new StringBuilder();
    builder.append(prefix);
    int first = 0;
    int end = 0;
    while (true) {
      // Searching from end + 1 skips the $ that ended the previous piece; the first search starts
      // at index 1, so a leading $ is not a separator.
      int dollar = name.indexOf('$', end + 1);
      if (dollar == -1) {
        end = name.length();
      } else
        end = dollar;
      if (first != 0)
        builder.append('$');
      else
        first = 1;
      String partialName = name.substring(0, end);
      String mapped = classNames.get(partialName);
      if (mapped != null) {
        builder.append(mapped);
      } else {
        // An unmapped piece is the whole prefix, package included, passed through escapeChars for
        // the . and $ characters.
        builder.append(StringUtils.escapeChars(partialName, "." + "$"));
      }
      if (dollar == -1)
        break;
    }
    ClassMapping mapping = new ClassMapping(name, builder.toString());
    if (mapping == null)
      throw new IllegalStateException("Method must not return null");
    return mapping;
  }

  private static void addMethod(String desc, String target, ClassMapping current) throws IOException {
    if (desc == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (target == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    if (current == null) throw new IllegalArgumentException("Parameter 3 must not be null");
    // The description has the form "type name(args)": the text after the first space is the
    // signature, split at its first parenthesis. For example, "void run(int)" gives name run and
    // arguments (int).
    int space = desc.indexOf(' ');
    if (space == -1)
      throw new IOException("Wrong method description, no space between type and name of method: \"" + desc + "\"");
    String signature = desc.substring(space + 1);
    int paren = signature.indexOf('(');
    if (paren == -1 || !signature.endsWith(")"))
      throw new IOException("Wrong method signature description, no brackets: \"" + desc + "\"");
    current.addMethodMapping(signature.substring(0, paren), signature.substring(paren), target);
  }

  private static String getRequiredAttribute(Element element, String name) throws IOException {
    if (element == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (name == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    String value = element.getAttribute(name);
    // The DOM getAttribute returns an empty string for an absent attribute, so this one check
    // rejects both missing and empty values.
    if (value.isEmpty()) {
      throw new IOException("Tag \"" + element.getTagName() + "\" does not have attribute \"" + name + "\" or it is empty");
    }
    if (value == null)
      throw new IllegalStateException("Method must not return null");
    return value;
  }
}
