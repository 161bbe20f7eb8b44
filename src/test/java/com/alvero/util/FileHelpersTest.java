/*
 * Checks three small helpers. An XML document is written as text, read, patched and written to a
 * second file, then read back. The array helpers are checked for dropping nulls, sorting part of
 * an array, finding a null and allocating arrays. A TreeWalker subclass checks that the visit
 * results steer a depth-first walk.
 */
package com.alvero.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

class FileHelpersTest {
  /**
   * JUnit injects a fresh temporary directory into each test and deletes it afterwards.
   */
  @TempDir
  Path dir;

  @Test
  void xmlDocumentRoundTrip() throws IOException {
    File file = dir.resolve("domain.xml").toFile();
    FileUtils2.writeText(file, "<server><jvm name=\"a\"/></server>");
    Document doc = XmlUtils.readDocument(file);
    doc.getDocumentElement().setAttribute("patched", "yes");
    File out = dir.resolve("domain-profiled.xml").toFile();
    XmlUtils.writeDocument(doc, out);
    assertEquals("yes", XmlUtils.readDocument(out).getDocumentElement().getAttribute("patched"));
    // The unclosed root leaves a malformed document, and readDocument must report it as an
    // IOException rather than let a parser exception escape.
    FileUtils2.writeText(file, "<server>");
    assertThrows(IOException.class, () -> XmlUtils.readDocument(file));
  }

  @Test
  void arrayHelpers() {
    String[] kept = ArrayUtil.removeNulls(new String[] {"java", null, "-Xmx32m"});
    assertArrayEquals(new String[] {"java", "-Xmx32m"}, kept);
    // removeNulls must keep the runtime component type, so the result is a String[] and not an
    // Object[].
    assertEquals(String[].class, kept.getClass());
    int[] values = {5, 1, 4, 2};
    // Only indices 1 to 3 are sorted, since toIndex 4 is exclusive, and the comparator is
    // reversed: {1,4,2} becomes {4,2,1} while the 5 at index 0 stays.
    ArrayUtil.sort(values, 1, 4, (x, y) -> Integer.compare(y, x));
    assertArrayEquals(new int[] {5, 4, 2, 1}, values);
    assertEquals(1, ArrayUtil.indexOf(new Object[] {"a", null, "b"}, null));
    // newIntArray(1) must allocate a new array, not hand back the shared empty constant.
    assertNotSame(ArrayUtil.EMPTY_INTS, ArrayUtil.newIntArray(1));
  }

  @Test
  void treeWalkerSkipsAndStops() {
    StringBuilder seen = new StringBuilder();
    TreeWalker<String> walker = new TreeWalker<String>() {
      @Override
      protected VisitResult visit(String node) {
        seen.append(node);
        return node.equals("b") ? VisitResult.SKIP_CHILDREN : node.equals("d") ? VisitResult.STOP : VisitResult.CONTINUE;
      }

      @Override
      protected String[] children(String node) {
        switch (node) {
          case "r": return new String[] {"a", "b", "c"};
          case "b": return new String[] {"x"};
          case "c": return new String[] {"d", "e"};
          default: return new String[0];
        }
      }
    };
    // Trace: r, a, b (its child x is skipped), c, then d returns STOP, so e is never visited and
    // walk returns STOP.
    assertEquals(VisitResult.STOP, walker.walk("r"));
    assertEquals("rabcd", seen.toString());
  }
}
