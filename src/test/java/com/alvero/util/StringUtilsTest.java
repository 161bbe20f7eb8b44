package com.alvero.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class StringUtilsTest {
  @Test
  void parsingFallsBackToDefaults() {
    assertEquals(8080, StringUtils.parseIntOrDefault(" 8080 ", -1));
    assertEquals(-1, StringUtils.parseIntOrDefault("80a", -1));
    assertEquals(-1, StringUtils.parseIntOrDefault(null, -1));
    assertNull(StringUtils.parseInteger(""));
    assertEquals(5L, StringUtils.parseLongOrDefault("x", 5L));
    assertTrue(StringUtils.isAtLeast("12", 12));
    assertFalse(StringUtils.isAtLeast("beta", 1));
    assertFalse(StringUtils.isDigits(""));
  }

  @Test
  void quotingAndEscaping() {
    assertEquals("\"a \\\"b\\\" c\\\\\"", StringUtils.quote("a \"b\" c\\"));
    assertEquals("plain", StringUtils.quoteArgument("plain"));
    assertEquals("\"/opt/my app\"", StringUtils.quoteArgument("/opt/my app"));
    assertEquals("\"\"", StringUtils.quoteArgument(""));
    assertEquals("&lt;a href=&quot;x&quot;&gt;&amp;", StringUtils.escapeHtml("<a href=\"x\">&"));
    assertEquals("a\\\"b\\n\\u0001", StringUtils.escapeJson("a\"b\n\u0001"));
    assertEquals("a\\.b\\$c", StringUtils.escapeChars("a.b$c", ".$"));
  }

  @Test
  void joiningSplittingAndReplacing() {
    assertEquals("  a\n  b\n", StringUtils.join("  ", Arrays.asList("a", "b"), "\n", true));
    assertEquals("a,b", StringUtils.join(new String[] {"a", "b"}, ",", false));
    assertEquals(",b", StringUtils.join(new String[] {"", "b"}, ",", false));
    assertEquals("# x\n# y\n", StringUtils.prefixLines("# ", "x\r\ny"));
    assertArrayEquals(new String[] {"6", "1", ""}, StringUtils.split("6.1.", '.'));
    assertEquals("a-b-c", StringUtils.replace("a/b\\c", "/", "-", "\\", "-"));
    assertEquals("x\r\ny\r\n", StringUtils.replaceLineSeparators("x\ny\n", "\r\n", true));
  }

  @Test
  void cuttingNamesAndPaths() {
    assertEquals("f.jar", StringUtils.baseName("C:\\dir/sub\\f.jar", "/\\"));
    assertEquals("Name", StringUtils.shortName("com.acme.Name"));
    assertEquals("java", StringUtils.removeSuffix(StringUtils.removePrefix("--java--", "--"), "--"));
    assertEquals("abcde...", StringUtils.abbreviate("abcdefghijk", 8));
    assertEquals("abcdefghijk", StringUtils.abbreviate("abcdefghijk", 11));
    assertTrue(StringUtils.startsWithKeyword("  SELECT * from t", "select"));
    assertFalse(StringUtils.startsWithKeyword("selection", "select"));
    assertTrue(StringUtils.isClassName("org.junit.Test"));
    assertFalse(StringUtils.isClassName("org..Test"));
  }
}
