/*
 * Gathers stateless string helpers, many under several alias names that forward to one
 * implementation, such as nullToEmpty, notNull and orEmpty. Methods that do not test for null
 * throw NullPointerException for a null text; isEmpty, startsWith, containsIgnoreCase, the parse
 * methods and normalize accept null. Byte conversions always use UTF-8, and the hex helpers write
 * lowercase digits.
 */
package com.alvero.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static string helpers: null and empty handling, parsing with defaults, joining, quoting and
 * escaping, and conversion between strings and UTF-8 bytes.
 */
public final class StringUtils {
  public static final Charset UTF_8 = StandardCharsets.UTF_8;
  public static final Charset US_ASCII = StandardCharsets.US_ASCII;
  /** The charset of the HTTP server's headers and form bodies. */
  public static final Charset CHARSET = StandardCharsets.UTF_8;

  /**
   * Lowercase hex digits, indexed by a 4-bit value in toHex.
   */
  private static final char[] HEX = "0123456789abcdef".toCharArray();

  private StringUtils() {
  }

  // ---- null and empty ----

  public static boolean isEmpty(String s) {
    // Only null and the zero-length string count as empty; "  " does not.
    return s == null || s.isEmpty();
  }

  public static boolean isNullOrEmpty(String s) {
    return isEmpty(s);
  }

  public static String nullToEmpty(String s) {
    return s == null ? "" : s;
  }

  /**
   * Alias of nullToEmpty, like orEmpty; none of the three ever returns null.
   */
  public static String notNull(String s) {
    return nullToEmpty(s);
  }

  public static String orEmpty(String s) {
    return nullToEmpty(s);
  }

  public static String emptyToNull(String s) {
    // Turns "" into null but keeps whitespace-only text; trimToNull is the variant that trims
    // first.
    return isEmpty(s) ? null : s;
  }

  public static String nullIfEmpty(String s) {
    return emptyToNull(s);
  }

  public static String trimToNull(String s) {
    // Trims before the empty test, so "  " gives null and " a " gives "a".
    return s == null ? null : emptyToNull(s.trim());
  }

  public static String orDefault(String s, String defaultValue) {
    // Replaces only null; "" is returned unchanged, unlike in defaultIfEmpty.
    return s == null ? defaultValue : s;
  }

  public static String nullToDefault(String s, String defaultValue) {
    return orDefault(s, defaultValue);
  }

  public static String defaultIfNull(String s, String defaultValue) {
    return orDefault(s, defaultValue);
  }

  public static String defaultIfEmpty(String s, String defaultValue) {
    // Replaces both null and "", but keeps whitespace-only text.
    return isEmpty(s) ? defaultValue : s;
  }

  public static String nonEmptyOr(String s, String defaultValue) {
    return defaultIfEmpty(s, defaultValue);
  }

  /** The value's text, or the default for null. */
  public static String valueOr(Object value, String defaultValue) {
    // Uses toString, so any object works; the Integer 5 becomes "5".
    return value == null ? defaultValue : value.toString();
  }

  public static String valueOrDefault(Object value, String defaultValue) {
    return valueOr(value, defaultValue);
  }

  // ---- parsing ----

  /** The trimmed text as an int, or null when it is null or not a number. */
  public static Integer parseInteger(String s) {
    if (s == null) return null;
    try {
      // Integer.valueOf accepts a leading + or -; " 42 " gives 42, while "4 2", "1.5" and
      // "3000000000" (beyond the int range) give null.
      return Integer.valueOf(s.trim());
    } catch (NumberFormatException e) {
      return null;
    }
  }

  public static Integer parseIntOrNull(String s) {
    return parseInteger(s);
  }

  public static Integer tryParseInt(String s) {
    return parseInteger(s);
  }

  public static int parseIntOrDefault(String s, int defaultValue) {
    Integer value = parseInteger(s);
    return value == null ? defaultValue : value;
  }

  public static int parseInt(String s, int defaultValue) {
    return parseIntOrDefault(s, defaultValue);
  }

  public static Long parseLongOrNull(String s) {
    if (s == null) return null;
    try {
      return Long.valueOf(s.trim());
    } catch (NumberFormatException e) {
      return null;
    }
  }

  public static Long tryParseLong(String s) {
    return parseLongOrNull(s);
  }

  public static long parseLongOrDefault(String s, long defaultValue) {
    Long value = parseLongOrNull(s);
    return value == null ? defaultValue : value;
  }

  public static long parseLong(String s, long defaultValue) {
    return parseLongOrDefault(s, defaultValue);
  }

  public static Double tryParseDouble(String s) {
    if (s == null) return null;
    try {
      // Double.valueOf also accepts forms such as "1e3", "NaN" and "Infinity".
      return Double.valueOf(s.trim());
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /** True for a non-empty string of ASCII digits only. */
  public static boolean isDigits(String s) {
    if (isEmpty(s)) return false;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // Accepts ASCII digits only, with no sign and no length limit, so "-1" is false and a
      // 30-digit string is true even though no long can hold it.
      if (c < '0' || c > '9') return false;
    }
    return true;
  }

  /** True when the text parses as a long. */
  public static boolean isNumber(String s) {
    // A sign is allowed, so "-7" is true, but "1.5" and values beyond the long range are false.
    // parseLongOrNull runs first, so s is never null when it is trimmed.
    return parseLongOrNull(s) != null && !s.trim().isEmpty();
  }

  /** True when the text is a number of at least the given value; other text counts as less. */
  public static boolean isAtLeast(String s, int min) {
    Integer value = parseInteger(s);
    // Null text, or text that does not parse as an int, counts as below the minimum:
    // isAtLeast("abc", 0) is false.
    return value != null && value >= min;
  }

  /** True when the first part is a number of at least the given value. */
  public static boolean isAtLeast(String[] parts, int min) {
    // An empty array gives false instead of throwing.
    return parts.length > 0 && isAtLeast(parts[0], min);
  }

  /** A dotted Java class name: identifier parts separated by single dots. */
  public static boolean isClassName(String s) {
    if (isEmpty(s)) return false;
    // partStart is true at the beginning and after each dot, where an identifier start is
    // required: "java.util.List" passes, while ".a" and "a..b" fail.
    boolean partStart = true;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (partStart) {
        if (!Character.isJavaIdentifierStart(c)) return false;
        partStart = false;
      } else if (c == '.') {
        partStart = true;
      } else if (!Character.isJavaIdentifierPart(c)) {
        return false;
      }
    }
    // A trailing dot leaves partStart set, so "a." fails. Keywords are not checked, so "int.class"
    // passes.
    return !partStart;
  }

  // ---- comparison and search ----

  public static boolean startsWith(String s, String prefix) {
    return s != null && s.startsWith(prefix);
  }

  public static boolean startsWithIgnoreCase(String s, String prefix) {
    // regionMatches returns false when prefix is longer than s, so no length check is needed.
    return s != null && s.regionMatches(true, 0, prefix, 0, prefix.length());
  }

  /** True when the text, leading blanks skipped, starts with the word, in any case, followed by a non-letter or the end. */
  public static boolean startsWithKeyword(String s, String keyword) {
    // s must not be null. "  SELECT *" with "select" gives true; "selected" and "select1" give
    // false, because the next character is a letter or a digit.
    String t = s.trim();
    if (!startsWithIgnoreCase(t, keyword)) return false;
    return t.length() == keyword.length() || !Character.isLetterOrDigit(t.charAt(keyword.length()));
  }

  public static boolean endsWithIgnoreCase(String s, String suffix) {
    // A suffix longer than s gives a negative offset, and regionMatches returns false for it.
    return s.regionMatches(true, s.length() - suffix.length(), suffix, 0, suffix.length());
  }

  public static boolean containsIgnoreCase(String s, String part) {
    // Both sides are lowercased with the default locale.
    return s != null && s.toLowerCase().contains(part.toLowerCase());
  }

  /** True when the name equals the word or starts with it, in any case. */
  public static boolean matches(String name, String word) {
    return name != null && startsWithIgnoreCase(name, word);
  }

  // ---- cutting ----

  public static String substringBefore(String s, char c) {
    int i = s.indexOf(c);
    // With no c the whole text comes back: "a.b.c" gives "a", and "abc" gives "abc".
    return i == -1 ? s : s.substring(0, i);
  }

  public static String substringBefore(String s, String part) {
    int i = s.indexOf(part);
    return i == -1 ? s : s.substring(0, i);
  }

  public static String substringAfter(String s, String part) {
    int i = s.indexOf(part);
    // Cuts at the first occurrence: substringAfter("a::b::c", "::") is "b::c".
    return i == -1 ? s : s.substring(i + part.length());
  }

  public static String substringAfter(String s, char c) {
    int i = s.indexOf(c);
    return i == -1 ? s : s.substring(i + 1);
  }

  public static String substringAfterLast(String s, char c) {
    // lastIndexOf gives -1 when c is absent, so the cut starts at 0 and the whole text is
    // returned; "a.b.c" gives "c".
    return s.substring(s.lastIndexOf(c) + 1);
  }

  public static String truncateAtChar(String s, char c) {
    return substringBefore(s, c);
  }

  /** The part after the last separator character. */
  public static String lastSegment(String s, char separator) {
    return substringAfterLast(s, separator);
  }

  /** The part after the last occurrence of the separator string. */
  public static String lastSegment(String s, String separator) {
    int i = s.lastIndexOf(separator);
    return i == -1 ? s : s.substring(i + separator.length());
  }

  /** The part after the last of any of the separator characters, e.g. a file name of a path. */
  public static String baseName(String path, String separators) {
    int last = -1;
    for (int i = 0; i < separators.length(); i++) {
      // Takes the rightmost position over all the separators: "dir\sub/file.txt" with separators /
      // and \ gives "file.txt". If none is found, last stays -1 and the whole path is returned.
      last = Math.max(last, path.lastIndexOf(separators.charAt(i)));
    }
    return path.substring(last + 1);
  }

  public static String lastPathSegment(String path, String separators) {
    return baseName(path, separators);
  }

  /** The short form of a dotted name: the part after the last dot. */
  public static String shortName(String name) {
    // "java.util.Map" gives "Map"; "Map$Entry" stays whole, because only dots split.
    return substringAfterLast(name, '.');
  }

  public static String removePrefix(String s, String prefix) {
    return s.startsWith(prefix) ? s.substring(prefix.length()) : s;
  }

  public static String stripPrefix(String s, String prefix) {
    return removePrefix(s, prefix);
  }

  public static String removeSuffix(String s, String suffix) {
    return s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s;
  }

  public static String stripSuffix(String s, String suffix) {
    return removeSuffix(s, suffix);
  }

  /** Removes every leading and trailing occurrence of the part. */
  public static String strip(String s, String part) {
    return trimTrailing(trimLeading(s, part), part);
  }

  /**
   * The empty-part check keeps the loop finite, since every string starts with "".
   * trimLeading("//a", "/") is "a".
   */
  public static String trimLeading(String s, String part) {
    while (!part.isEmpty() && s.startsWith(part)) s = s.substring(part.length());
    return s;
  }

  public static String trimTrailing(String s, String part) {
    while (!part.isEmpty() && s.endsWith(part)) s = s.substring(0, s.length() - part.length());
    return s;
  }

  /** Removes all whitespace characters. */
  public static String stripWhitespace(String s) {
    StringBuilder b = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      // Character.isWhitespace is false for the no-break space U+00A0, so that character is kept.
      if (!Character.isWhitespace(s.charAt(i))) b.append(s.charAt(i));
    }
    return b.toString();
  }

  /** Cuts the text to at most max characters. */
  public static String truncate(String s, int max) {
    // truncate("abcdef", 3) is "abc"; text of max characters or fewer is returned as it is.
    return s.length() <= max ? s : s.substring(0, max);
  }

  /** Cuts the text to at most max characters, the last three being "...". */
  public static String abbreviate(String s, int max) {
    // Keeps max - 3 characters before the dots: abbreviate("abcdefghij", 8) is "abcde...", which
    // is 8 characters long.
    return s.length() <= max ? s : s.substring(0, Math.max(0, max - 3)) + "...";
  }

  public static String abbreviate(String s) {
    return abbreviate(s, 100);
  }

  /** Drops the parts of the id shared with the log id: the log id prefix and its separator. */
  public static String shortenId(String id, String logId) {
    // shortenId("run42-7", "run42") is "7": a single -, . or : right after the prefix is dropped.
    // An id equal to the log id gives "".
    if (logId != null && !logId.isEmpty() && id.startsWith(logId)) {
      String rest = id.substring(logId.length());
      return rest.startsWith("-") || rest.startsWith(".") || rest.startsWith(":") ? rest.substring(1) : rest;
    }
    return id;
  }

  // ---- building ----

  public static String appendIfMissing(String s, String suffix) {
    // Unlike withSuffix, adds nothing when the text already ends with the suffix.
    return s.endsWith(suffix) ? s : s + suffix;
  }

  public static String withSuffix(String s, String suffix) {
    return s + suffix;
  }

  /** Appends the separator unless the builder is empty or already ends with it. */
  public static void appendSeparator(StringBuilder b, char separator) {
    // "a" becomes "a/", "a/" stays as it is, and an empty builder stays empty.
    if (b.length() > 0 && b.charAt(b.length() - 1) != separator) b.append(separator);
  }

  /** Appends the text, preceded by the separator when the builder is not empty. */
  public static void appendTo(StringBuilder b, String text, char separator) {
    if (b.length() > 0) b.append(separator);
    b.append(text);
  }

  public static void appendSeparated(StringBuilder b, String text, char separator) {
    appendTo(b, text, separator);
  }

  public static void appendWithSeparator(StringBuilder b, String text, String separator) {
    if (b.length() > 0) b.append(separator);
    b.append(text);
  }

  public static String repeat(char c, int count) {
    // A negative count is treated as 0 and gives "".
    char[] chars = new char[Math.max(0, count)];
    Arrays.fill(chars, c);
    return new String(chars);
  }

  public static String padLeft(String s, int width) {
    // Right-aligns with spaces: padLeft("7", 3) is "  7". Longer text is not cut.
    return s.length() >= width ? s : repeat(' ', width - s.length()) + s;
  }

  /** Two names joined by a space, e.g. a server group and the server's session name. */
  public static String combine(String first, String second) {
    return first + " " + second;
  }

  /** "1 object", "2 objects". */
  public static String formatCount(long count, String noun) {
    // The plural only appends s: 0 gives "0 objects" and 1 gives "1 object".
    return count + " " + noun + (count == 1 ? "" : "s");
  }

  /** A record id in hex with the 0x prefix. */
  public static String formatId(long id) {
    // Long.toHexString treats the value as unsigned and adds no padding: 255 gives 0xff, and -1
    // gives 0xffffffffffffffff.
    return "0x" + Long.toHexString(id);
  }

  public static String formatNumber(long value) {
    return formatId(value);
  }

  public static String formatInt(int value) {
    return Integer.toString(value);
  }

  /** Joins the items' texts with the separator, and after the last one when trailing is set. */
  public static String join(Iterable<?> items, String separator, boolean trailing) {
    return join("", items, separator, trailing);
  }

  public static String join(Object[] items, String separator, boolean trailing) {
    return join("", Arrays.asList(items), separator, trailing);
  }

  /** Each item prefixed, joined with the separator, and after the last one when trailing is set. */
  public static String join(String prefix, Iterable<?> items, String separator, boolean trailing) {
    StringBuilder b = new StringBuilder();
    boolean first = true;
    for (Object item : items) {
      // The separator goes only between items. The trailing one is added once after the loop and
      // never for zero items, which give "".
      if (!first) b.append(separator);
      first = false;
      // Every item gets the prefix: join("-", [x, y], " ", true) is "-x -y ". A null item appears
      // as "null".
      b.append(prefix).append(item);
    }
    if (trailing && !first) b.append(separator);
    return b.toString();
  }

  public static String join(String prefix, Object[] items, String separator, boolean trailing) {
    return join(prefix, Arrays.asList(items), separator, trailing);
  }

  public static String joinList(String prefix, List<?> items, String separator, boolean trailing) {
    return join(prefix, items, separator, trailing);
  }

  public static String joinWithPrefix(String prefix, Object[] items, String separator, boolean trailing) {
    return join(prefix, items, separator, trailing);
  }

  public static String joinWithPrefix(String prefix, Iterable<?> items, String separator, boolean trailing) {
    return join(prefix, items, separator, trailing);
  }

  /** Each line of the text prefixed; the result ends with a line break. */
  public static String prefixLines(String prefix, String text) {
    StringBuilder b = new StringBuilder();
    // split without a limit drops trailing empty strings, so a final line break adds no extra
    // line; blank lines in between are kept.
    for (String line : normalizeNewlines(text).split("\n")) {
      b.append(prefix).append(line).append('\n');
    }
    return b.toString();
  }

  public static String[] split(String s, char separator) {
    List<String> parts = new ArrayList<>();
    int start = 0;
    // Each search starts just past the previous separator, and empty parts are kept: "a,,b," gives
    // a, "", b and "", and "" gives one empty part. Unlike String.split, no regex is involved.
    for (int i = s.indexOf(separator); i != -1; i = s.indexOf(separator, start)) {
      parts.add(s.substring(start, i));
      start = i + 1;
    }
    parts.add(s.substring(start));
    return parts.toArray(new String[0]);
  }

  /** Breaks the text into lines of at most width characters, at spaces where there are any. */
  public static String wrap(String text, int width) {
    StringBuilder b = new StringBuilder();
    // The -1 limit keeps trailing empty lines, so the number of lines is preserved.
    for (String line : normalizeNewlines(text).split("\n", -1)) {
      if (b.length() > 0) b.append('\n');
      while (line.length() > width) {
        // Breaks at the last space at or before width: with width 10, "hello big world" is cut at
        // 9, giving "hello big" and "world". With no such space, or only one at index 0, it cuts
        // hard at width. width must be at least 1 for the line to get shorter.
        int cut = line.lastIndexOf(' ', width);
        if (cut <= 0) cut = width;
        b.append(line, 0, cut).append('\n');
        line = line.substring(cut).trim();
      }
      b.append(line);
    }
    return b.toString();
  }

  // ---- replacing and normalizing ----

  /** Replaces each pair of (from, to) strings in turn, e.g. replace(s, "a", "b", "c", "d"). */
  public static String replace(String s, String... fromTo) {
    // Pairs apply in order to the running result, so replace("ab", "a", "b", "b", "c") is "cc". An
    // odd last argument is ignored.
    for (int i = 0; i + 1 < fromTo.length; i += 2) {
      s = s.replace(fromTo[i], fromTo[i + 1]);
    }
    return s;
  }

  /** "\r\n" and "\r" become "\n". */
  public static String normalizeNewlines(String s) {
    // CR LF pairs are replaced first, so each becomes one line feed rather than two.
    return s.replace("\r\n", "\n").replace('\r', '\n');
  }

  /** The text with its line breaks made into the given separator, with one after the last line when trailing is set. */
  public static String replaceLineSeparators(String s, String separator, boolean trailing) {
    String t = normalizeNewlines(s);
    // Drops one final line break first, so "a\nb\n" with "; " gives "a; b", or "a; b; " when
    // trailing is set.
    if (t.endsWith("\n")) t = t.substring(0, t.length() - 1);
    t = t.replace("\n", separator);
    return trailing ? t + separator : t;
  }

  /** Trimmed, with line breaks normalized; null gives the empty string. */
  public static String normalize(String s) {
    return s == null ? "" : normalizeNewlines(s).trim();
  }

  /** A URL with its trailing slashes removed. */
  public static String normalizeUrl(String url) {
    // Trims first, then removes all trailing slashes: "a/b//" gives "a/b", and "/" gives "".
    return trimTrailing(url.trim(), "/");
  }

  /** Control characters, line breaks included, become spaces, and the result is trimmed. */
  public static String sanitize(String s) {
    StringBuilder b = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // isISOControl covers U+0000 to U+001F and U+007F to U+009F. Runs are not merged, so
      // "a\r\nb" becomes "a  b" with two spaces.
      b.append(Character.isISOControl(c) ? ' ' : c);
    }
    return b.toString().trim();
  }

  /** The text as one display line: line breaks and tabs shown as spaces. */
  public static String displayText(String s) {
    return sanitize(s);
  }

  public static String toDisplayString(String s) {
    // Empty text shows as two quote marks so it stays visible; whitespace-only text still
    // sanitizes to "".
    return s.isEmpty() ? "\"\"" : sanitize(s);
  }

  /** The NUL characters that separate parts of a cell value become dots. */
  public static String replaceNulWithDot(String s) {
    return s.replace('\0', '.');
  }

  /** Text for the clipboard: NULs dropped, line breaks normalized to the platform's. */
  public static String toClipboardText(String s) {
    // NULs are removed first; then breaks are normalized to \n and turned into
    // System.lineSeparator(), which is \r\n on Windows.
    return normalizeNewlines(s.replace("\0", "")).replace("\n", System.lineSeparator());
  }

  /** A name made readable: underscores become spaces and words of a camel-case name are split. */
  public static String prettyName(String name) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      if (c == '_') {
        b.append(' ');
      } else {
        // A space goes only before an upper-case letter that follows a lower-case one:
        // "fooBar_baz" gives "foo Bar baz", and "URLParser" stays whole.
        if (Character.isUpperCase(c) && i > 0 && Character.isLowerCase(name.charAt(i - 1))) b.append(' ');
        b.append(c);
      }
    }
    return b.toString().trim();
  }

  // ---- quoting and escaping ----

  /** The text in double quotes, with quotes and backslashes in it escaped. */
  public static String quote(String s) {
    // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes are
    // not doubled again.
    return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
  }

  /** A command-line argument quoted when it holds spaces or quotes; others as they are. */
  public static String quoteArgument(String s) {
    // The text is returned bare only when it is non-empty and has no space, tab or quote. ""
    // becomes a pair of quotes so it still counts as an argument. Backslashes are left as they
    // are.
    if (!s.isEmpty() && s.indexOf(' ') == -1 && s.indexOf('\t') == -1 && s.indexOf('"') == -1) return s;
    return '"' + s.replace("\"", "\\\"") + '"';
  }

  public static String toCommandLineArgument(String s) {
    return quoteArgument(s);
  }

  public static String escapeHtml(String s) {
    StringBuilder b = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': b.append("&lt;"); break;
        case '>': b.append("&gt;"); break;
        case '&': b.append("&amp;"); break;
        // Single quotes are not escaped here; escapeXml adds that.
        case '"': b.append("&quot;"); break;
        default: b.append(c);
      }
    }
    return b.toString();
  }

  public static String escapeXml(String s) {
    // Runs after escapeHtml, so the & of &apos; is not escaped again into &amp;apos;.
    return escapeHtml(s).replace("'", "&apos;");
  }

  public static String escapeJson(String s) {
    StringBuilder b = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '"': b.append("\\\""); break;
        case '\\': b.append("\\\\"); break;
        case '\n': b.append("\\n"); break;
        case '\r': b.append("\\r"); break;
        case '\t': b.append("\\t"); break;
        default:
          if (c < 0x20) {
            b.append(String.format("\\u%04x", (int) c));
          } else {
            b.append(c);
          }
      }
    }
    return b.toString();
  }

  /** Each of the given characters preceded by a backslash. */
  public static String escapeChars(String s, String chars) {
    StringBuilder b = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // escapeChars("a.b", ".") is "a\.b". A backslash in s is escaped only if chars lists it.
      if (chars.indexOf(c) != -1) b.append('\\');
      b.append(c);
    }
    return b.toString();
  }

  // ---- bytes and hex ----

  public static byte[] toBytes(String s) {
    return s.getBytes(UTF_8);
  }

  public static String fromBytes(byte[] bytes) {
    // The String constructor replaces malformed UTF-8 sequences with U+FFFD instead of throwing.
    return new String(bytes, UTF_8);
  }

  public static String bytesToString(byte[] bytes) {
    return fromBytes(bytes);
  }

  public static String decode(byte[] bytes) {
    return fromBytes(bytes);
  }

  public static String toHex(char c) {
    return "\\u" + toHex(c, 4);
  }

  /** The value's low digits in hex, zero-padded to the given count. */
  public static String toHex(long value, int digits) {
    char[] chars = new char[digits];
    // Fills from the right, one nibble per digit, and drops any higher bits: toHex(0x1234, 2) is
    // "34", and toHex(0xA, 4) is "000a".
    for (int i = digits - 1; i >= 0; i--) {
      chars[i] = HEX[(int) (value & 0xF)];
      value >>>= 4;
    }
    return new String(chars);
  }

  public static String toHexString(short value) {
    // Masks to 16 bits, so (short) -1 gives "ffff" rather than the int form "ffffffff".
    return Integer.toHexString(value & 0xFFFF);
  }

  public static String toHexString(int value) {
    return Integer.toHexString(value);
  }

  public static String toHexString(long value) {
    return Long.toHexString(value);
  }

  public static String toUnsignedString(long value) {
    // Reads the bits as unsigned, so -1 gives 18446744073709551615.
    return Long.toUnsignedString(value);
  }

  /** The value in hex, zero-padded on the left to the width. */
  public static String toPaddedString(long value, int width) {
    String s = Long.toHexString(value);
    // toPaddedString(255, 4) is "00ff"; a hex string longer than the width is kept whole.
    return s.length() >= width ? s : repeat('0', width - s.length()) + s;
  }
}
