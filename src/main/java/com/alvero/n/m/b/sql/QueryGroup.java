package com.alvero.n.m.b.sql;

import com.alvero.backtrace.Row;

import java.util.ArrayList;

class QueryGroup
{
  /**
   * The first raw text seen for this group, not the parameterized map key.
   */
  public final String key;
  // stays true while every occurrence has exactly the same text as the first one
  boolean allSame = true;
  public final ArrayList<Row> statements = new ArrayList<>(1);

  public QueryGroup(String key)
  {
    this.key = key;
  }

  public void addOccurrence(String s, Row eventId)
  {
    // Once false it never becomes true again.
    if (allSame) {
      if (!s.equals(key)) {
        allSame = false;
      }
    }

    statements.add(eventId);
  }
}
