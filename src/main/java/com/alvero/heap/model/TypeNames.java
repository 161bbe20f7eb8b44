/*
 * String helpers for dotted class names. They find the package, simple and nested parts while
 * ignoring generic arguments, remove array brackets, and rewrite each type token of a generic name
 * through a NameTranslator. The package split searches for dots only before the first '$', so dots
 * in the nested part do not count.
 */
package com.alvero.heap.model;

import com.alvero.ThreadLocalBuffers;

import java.util.StringTokenizer;

public final class TypeNames {
  public static boolean checksEnabled = false;

  public static String getPackageName(String className) {
    if (className == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    className = stripTypeArguments(className);
    // A name starting with a dot has an empty package.
    if (className.startsWith(".")) {
      String result = "";
      if (result != null) {
        return result;
      }
    } else {
      int dollarIdx = className.indexOf('$');
      int limit = dollarIdx < 0 ? className.length() : dollarIdx;
      // Example: for com.x.Outer$Inner, the last dot before '$' gives package com.x.
      int dotIdx = className.lastIndexOf('.', limit);
      String result = dotIdx < 0 ? "" : className.substring(0, dotIdx);
      if (result != null) {
        return result;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  public static String getSimpleName(String name) {
    if (name == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    name = stripTypeArguments(name);
    if (name.startsWith(".")) {
      String result = name;
      if (result != null) {
        return result;
      }
    } else {
      int dollarIdx = name.indexOf('$');
      int limit = dollarIdx < 0 ? name.length() : dollarIdx;
      int dotIdx = name.lastIndexOf('.', limit);
      // For com.x.Outer$Inner, this yields Outer$Inner.
      String result = dotIdx < 0 ? name : name.substring(dotIdx + 1);
      if (result != null) {
        return result;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  public static String getNestedName(String name) {
    if (name == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String pkg = getPackageName(name);
    if (pkg.isEmpty()) {
      String result = name;
      if (result != null) {
        return result;
      }
    } else {
      // Cuts the package and its dot from the original name, so type arguments stay. For example,
      // com.x.A<B> gives A<B>.
      String result = name.substring(pkg.length() + 1);
      if (result != null) {
        return result;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  public static String getParentName(String name) {
    if (name == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Returning null for the root name ends upward walks such as the one in PackageTree.buildTree.
    if (name.isEmpty()) {
      return null;
    }
    int dotIdx = name.lastIndexOf('.');
    // For example, a.b gives a, and a gives the empty root name.
    return dotIdx == -1 ? "" : name.substring(0, dotIdx);
  }

  public static String stripTypeArguments(String clsName) {
    int n = clsName.indexOf('<');
    if (n == -1) {
      String result = clsName;
      if (result != null) {
        return result;
      }
    } else {
      StringBuilder sb = ThreadLocalBuffers.getStringBuilder();
      int curNesting = 0;
      int len = clsName.length();
      // Keeps only characters outside angle brackets; for example, Map<K,List<V>> becomes Map.
      for (int i = 0; i < len; i++) {
        char c = clsName.charAt(i);
        if (c == '<') {
          ++curNesting;
        } else if (c == '>') {
          --curNesting;
        } else if (curNesting == 0) {
          sb.append(c);
        }
        // ignore symbols at non-zero nesting level
      }
      String result = sb.toString();
      if (result != null) {
        return result;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  public static String stripArrayBrackets(String className) {
    if (className == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String stripped = className;
    // Removes bracket pairs from the end, so int[][] becomes int. A trailing ']' with no '['
    // before it stops the loop.
    while (stripped.endsWith("]")) {
      int startIdx = stripped.lastIndexOf('[');
      if (startIdx == -1) {
        break;
      }
      stripped = stripped.substring(0, startIdx);
    }
    String result = stripped;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public static String translateForDisplay(String name) {
    if (name == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String result = translateNames(name, systemPrefixStripper);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /**
   * Removes a leading System package, but only from tokens inside type arguments.
   */
  private static final NameTranslator systemPrefixStripper = (className, nested) -> {
    if (!nested) {
      return className;
    }
    final String systemClassName = "System";
    String pkg = getPackageName(className);
    if (pkg.equals(systemClassName)) {
      return className.substring(systemClassName.length() + 1);
    }
    return className;
  };

  public static String translateNames(String name, NameTranslator translator) {
    if (name == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (translator == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    StringBuilder sb = new StringBuilder();
    int curNesting = 0;
    // Delimiters come back as their own tokens and are copied unchanged. Each remaining token is
    // translated, flagged as an argument when the nesting depth is positive; for example,
    // Map<System.String> becomes Map<String>.
    StringTokenizer st = new StringTokenizer(name, "<>,", true);
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      if ("<".equals(token)) {
        ++curNesting;
        sb.append(token);
        continue;
      }
      if (">".equals(token)) {
        --curNesting;
        sb.append(token);
        continue;
      }
      if (",".equals(token)) {
        sb.append(token);
        continue;
      }
      sb.append(translator.translate(token, curNesting > 0));
    }
    String result = sb.toString();
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }
}
