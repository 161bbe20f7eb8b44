/*
 * Provides the base for call categories, each with labels, an icon and rendering, plus static
 * helpers that classify SQL and other statement text and look up technology objects by kind. SQL
 * text goes through stripComments before any prefix test, so leading comments do not hide the
 * statement keyword. Lookups go through lazily filled maps held in static fields.
 * lookupCommandKind writes the collapsed flag onto the shared instance it returns.
 */
package com.alvero.database;

import com.alvero.ui.AbstractDataRenderer;
import com.alvero.util.Asserts;
import com.alvero.util.Patterns;
import com.alvero.util.StringUtils;
import com.alvero.probes.LazyMap;

import java.util.regex.Matcher;

import javax.swing.Icon;

public abstract class CallType {
  public abstract String getLabel();
  public abstract String getShortLabel();

  public abstract void render(AbstractDataRenderer<?> renderer, NodeKind kind);
  public boolean isHighlighted() {
    return false;
  }

  public abstract Icon getIcon();

  public static CallType classifySql(String sql) {
    sql = stripComments(sql);

    if (StringUtils.startsWithIgnoreCase(sql, "SELECT")) return SqlStatementType.SELECT;
    if (StringUtils.startsWithIgnoreCase(sql, "INSERT")) return SqlStatementType.INSERT;
    if (StringUtils.startsWithIgnoreCase(sql, "UPDATE")) return SqlStatementType.UPDATE;
    if (StringUtils.startsWithIgnoreCase(sql, "DELETE")) return SqlStatementType.DELETE;

    // CALL_PATTERN is one shared Matcher, so reset rebinds it to this input before find runs.
    if (CALL_PATTERN.reset(sql).find())
      return SqlStatementType.STORED_PROCEDURE;

    return SqlStatementType.OTHER;
  }

  public static MongoDbTechnology lookupQueryKind(final String key) {
    return QUERY_KINDS.get(key);
  }

  public static HBaseTechnology lookupStatementKind(final String key) {
    return STATEMENT_KINDS.get(key);
  }

  /**
   * Only "query" and "execute" are refined by the statement prefix. collapsed is true only when
   * the kind changed, so key "execute" with "SELECT ..." gives "select" and collapsed is true.
   * Refined kinds have their own instances, so a plain "select" does not reset collapsed.
   */
  public static CassandraTechnology lookupCommandKind(String key, final String sql) {
    String kind = key;

    if (key.equals("query") || key.equals("execute")) {
      final String sql2 = stripComments(sql);
      if (StringUtils.startsWithIgnoreCase(sql2, "select")) kind = "select";
      else if (StringUtils.startsWithIgnoreCase(sql2, "insert")) kind = "insert";
      else if (StringUtils.startsWithIgnoreCase(sql2, "update")) kind = "update";
      else if (StringUtils.startsWithIgnoreCase(sql2, "delete")) kind = "delete";
      else if (StringUtils.startsWithIgnoreCase(sql2, "drop")) kind = "drop";
      else if (StringUtils.startsWithIgnoreCase(sql2, "create")) kind = "create";
      else if (StringUtils.containsIgnoreCase(sql2, "apply batch;") || StringUtils.containsIgnoreCase(sql2, "apply batch"))
        kind = "batch";
    }

    final CassandraTechnology t = (key.equals(kind) ? COMMAND_KINDS : REFINED_COMMAND_KINDS).get(kind);
    t.collapsed = !key.equals(kind);

    return t;
  }

  public static JpaTechnology lookupCallType(String key, final JpaProvider provider) {
    return provider.technologies.get(key);
  }

  // removes /* */ block comments and '#' and '-- ' line comments

  public static String stripComments(String sql) {
    String sql1 = sql;

    for (;;) {
      final int i1 = sql1.indexOf("/*");
      if (i1 == -1) {
        break;
      }
      final int i2 = sql1.indexOf("*/", i1 + 2);
      if (i2 == -1) {
        break;
      }
      sql1 = sql1.substring(0, i1) + sql1.substring(i2+2 /*adjust for end marker*/);
    }

    // Line comments are handled line by line: each line is cut at its first "#" and then at its
    // first "-- " (with the trailing space), so "--x" without the space is kept.
    if (sql1.contains("#") || sql1.contains("-- ")) {
      final StringBuilder sb = new StringBuilder();
      for (final String ln : sql1.split("\n")) {
        String r = cutBefore(ln, "#");
        r = cutBefore(r, "-- ");
        // Every line, including the last, gets a newline, and the final trim removes the extra
        // one.
        sb.append(r).append('\n');
      }
      sql1 = sb.toString();
    }

    return sql1.trim();
  }

  /**
   * Returns the part of s before the first marker, or s unchanged when the marker is absent. An
   * empty marker fails the assertion, because indexOf would find it at 0 and cut the whole string.
   */
  private static String cutBefore(String s, String marker) {
    if (marker.isEmpty()) {
      Asserts.fail();
    }

    final int i = s.indexOf(marker);
    if (i != -1) {
      s = s.substring(0, i);
    }
    return s;
  }

  /**
   * Each map creates its technology objects on demand. The two command maps are separate instances
   * of the same cache class, so a plain kind and a refined kind with the same name get different
   * objects.
   */
  private static final LazyMap<String, MongoDbTechnology> QUERY_KINDS = new QueryKindCache();
  private static final LazyMap<String, HBaseTechnology> STATEMENT_KINDS = new StatementKindCache();
  private static final LazyMap<String, CassandraTechnology> COMMAND_KINDS = new CommandKindCache();
  private static final LazyMap<String, CassandraTechnology> REFINED_COMMAND_KINDS = new CommandKindCache();

  /**
   * This placeholder's label, short label and icon methods throw, and its render fails an
   * assertion.
   */
  public static final CallType DEFAULT = new DefaultCallType();

  /**
   * Matches a JDBC call escape at the start of the text: optional whitespace, '{', an optional
   * "?=", then "call" followed by whitespace.
   */
  public static final Matcher CALL_PATTERN = Patterns.compile("\\A\\s*[{]\\s*(\\Q?=\\E\\s*)?(\\Qcall\\E)\\s");

  public static final CallType JSP_CALL = new JspCallType();
  public static final CallType JNDI_CALL = new JndiCallType();
}
