/*
 * Finds SQL texts that differ only in their values and could therefore share one prepared
 * statement with parameters. collectRows normalizes each query text from the plain-query table and
 * from the prepared-statement open rows, and parameterizes it with parameterizeSql. It then
 * buckets each row in a QueryGroup keyed by the parameterized form. Only buckets whose texts are
 * not all identical become SimilarQuery rows, which populate groups by query, connection, class
 * and stack.
 */
package com.alvero.n.m.b.sql;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntSet;
import com.alvero.backtrace.Inspection;
import com.alvero.backtrace.InspectionView;
import com.alvero.backtrace.Row;
import com.alvero.backtrace.TreeNode;
import com.alvero.database.CallType;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.ui.ProgressRange;
import com.alvero.ui.ProgressTracker;
import com.alvero.parser.SqlLexer;
import com.alvero.parser.SqlParser;
import com.alvero.snapshot.BitSetCursor;
import com.alvero.snapshot.EventColumn;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.util.Asserts;
import com.alvero.util.StringUtils;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.function.BiConsumer;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class QueriesCanBeParametrized extends Inspection
{
  public QueriesCanBeParametrized(SnapshotDatabase database, InspectionsPanel inspectionsPanel)
  {
    super("Queries can be parametrized", "queries-can-be-parametrized", database, inspectionsPanel);
  }

  @Override
  protected void populate(InspectionView view)
  {
    view.groupBy("Query", "SQL", "SQL.Statement.Query");
    view.groupBy("Query", "SQL", "SQL.Prepared Statement");
    // The "Query" column shows the parameterized text for SimilarQuery rows and null for any other
    // node.
    view.setTextColumn("Query", row -> {
      if (row instanceof SimilarQuery) {
        SimilarQuery q = (SimilarQuery) row;
        return q.sql;
      }
      return null;
    });
    view.groupBy("Connection URL", "Database", "SQL");
    view.groupBy("Statement Class", "Class", "SQL.Prepared Statement", "SQL.Statement");
    view.groupByClass("Stack Trace", "SQL.Statement", "SQL.Prepared Statement");
    view.groupByFrame("Stack Trace", "SQL.Statement.Query");
  }

  @Override
  protected String getDescription()
  {
    return "Find similar queries that can potentially be optimized by using a prepared statement "
        + "with parameters.\n"
        + "\nPossible problems: inefficient code.\n";
  }

  @Override
  protected void collectRows(ArrayList<TreeNode> inspections)
  {
    final SnapshotDatabase sdb = db;
    final HashMap<String, QueryGroup> queries = new HashMap<>();

    // groups queries by their parameterized form
    BiConsumer<String, Row> calculateSimilarQueries = (s, rowId) -> {
      if (s.isEmpty()) {
        return;
      }

      String parameterized;
      try {
        parameterized = parameterizeSql(s, false);
      }
      catch (Throwable e) {
        return;
      }

      if (parameterized == null) {
        return;
      }

      QueryGroup g = queries.get(parameterized);
      if (g == null) {
        g = new QueryGroup(s);
        queries.put(parameterized, g);
      }

      g.addOccurrence(s, rowId);
    };

    ProgressTracker tracker = ProgressTracker.getCurrent();

    {
      EventTable t = sdb.getTableByName("SQL.Statement.Query");
      EventColumn c = t == null ? null : t.findColumn("SQL");
      if (c != null) {
        if (!c.isSummable()) {
          Asserts.fail();
        }

        // The plain-query pass fills progress 0 to 50, one step per child row; the
        // prepared-statement pass fills 50 to 99.
        ProgressRange range = tracker.createRange(0, 50, t.getChildCount());
        try {
          BitSetCursor cursor = sdb.cursorFor(t);
          while (cursor.hasNext()) {
            range.advance();
            final int rowId = cursor.next();
            int valueId = c.getIntValue(rowId);
            calculateSimilarQueries.accept(valueId > 0 ? StringUtils.normalize(sdb.getStringById(valueId)) : "",
                new Row(t, rowId));
          }
        } finally {
          tracker.popRange();
        }
      }
    }

    {
      EventTable t = sdb.getTableByName("SQL.Prepared Statement");
      EventColumn c = t == null ? null : t.findColumn("SQL");
      if (c != null) {
        if (!c.isSummable()) {
          Asserts.fail();
        }

        // Prepared statements are read only from the row ids that collectFrames returns for their
        // "Open" events, not from a cursor over the whole table.
        IntSet frameIds = collectFrames(sdb, "SQL.Prepared Statement", "Open");
        ProgressRange range = tracker.createRange(50, 99, frameIds.size());
        try {
          frameIds.forEach(rowId -> {
            range.advance();
            int valueId = c.getIntValue(rowId);
            String sql = valueId > 0 ? StringUtils.normalize(sdb.getStringById(valueId)) : "";
            calculateSimilarQueries.accept(sql, new Row(t, rowId));
            return true;
          });
        } finally {
          tracker.popRange();
        }
      }
    }

    for (Map.Entry<String, QueryGroup> entry : queries.entrySet()) {
      // Identical repeats of one text are not reported. For example, "select * from t where id =
      // 1" and "... id = 2" form a reported group if they share a parameterized form; two runs of
      // "... id = 1" do not.
      if (!entry.getValue().allSame) {
        inspections.add(new SimilarQuery(entry.getKey(), entry.getValue().statements));
      }
    }
  }

  public static @Nullable String parameterizeSql(@NotNull String sql_, boolean postgres)
  {
    String sql = CallType.stripComments(sql_);
    if (!(StringUtils.startsWithKeyword(sql, "select") ||
        StringUtils.startsWithKeyword(sql, "insert") ||
        StringUtils.startsWithKeyword(sql, "delete") ||
        StringUtils.startsWithKeyword(sql, "update")))
    {
      return null;
    }

    SqlLexer lexer = new SqlLexer(new ANTLRInputStream(sql));
    // With the default error listeners removed, syntax errors are not printed to the console.
    lexer.removeErrorListeners();
    SqlParser parser = new SqlParser(new CommonTokenStream(lexer));
    parser.removeErrorListeners();

    // start/stop offsets of every value to replace, stored pairwise
    IntArrayValue result = new IntArrayValue(2);
    HashSet<String> parameterNames = postgres ? new HashSet<>(1) : null;
    parser.addParseListener(new ParameterCollector(postgres, parameterNames, result));
    parser.parse();

    if (result.isEmpty()) {
      return null;
    }

    if (result.size() % 2 != 0) {
      Asserts.fail();
    }

    StringBuilder sb = new StringBuilder(sql.length());
    int start = 0;
    int paramIndex = 1;
    // Example: "x=1 and y=22" with pairs (2,2) and (10,11) yields "x=" + "?" + " and y=" + "?" =
    // "x=? and y=?".
    for (int i = 0; i < result.size(); i += 2) {
      sb.append(sql, start, result.get(i));
      if (postgres) {
        String paramName;
        // paramIndex keeps counting across spans and skips names already in the text; if "@1"
        // exists, the first generated name is "@2".
        do {
          paramName = "@" + paramIndex++;
        } while (parameterNames.contains(paramName));
        sb.append(paramName);
      } else {
        sb.append("?");
      }
      start = result.get(i + 1) + 1;

    }
    sb.append(sql, start, sql.length());
    return sb.toString();
  }
}
