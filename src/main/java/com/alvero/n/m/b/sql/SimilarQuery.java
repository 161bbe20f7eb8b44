/*
 * Result row that holds the parameterized query shown in the "Query" column, over its statements'
 * rows.
 */
package com.alvero.n.m.b.sql;

import com.alvero.backtrace.Row;
import com.alvero.backtrace.RowGroup;

import java.util.ArrayList;

class SimilarQuery extends RowGroup
{
  final String sql;

  public SimilarQuery(String sql, ArrayList<Row> statements)
  {
    super(statements.toArray(new Row[0]));
    this.sql = sql;
  }
}
