/*
 * Checks parameterizeSql: literals become placeholders, plain ? by default or numbered @ names
 * when the second argument is true, and statements it cannot parameterize give null.
 */
package com.alvero.n.m.b.sql;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class QueriesCanBeParametrizedTest {
  @Test
  void literalsBecomePlaceholders() {
    assertEquals("select name from person where id = ? and city = ?",
        QueriesCanBeParametrized.parameterizeSql("select name from person where id = 42 and city = 'O''Hare'", false));
  }

  @Test
  void valuesItemsBecomeOneParameterEach() {
    assertEquals("insert into t (a, b) values (?, ?), (?, ?)",
        QueriesCanBeParametrized.parameterizeSql("insert into t (a, b) values (1, upper('x')), (2, 'y')", false));
  }

  @Test
  void postgresNamesSkipNamesAlreadyUsed() {
    // 5 becomes @2 and the existing @1 becomes @3, so the numbering starts after the name already
    // in the text.
    assertEquals("update t set a = @2 where b = @3",
        QueriesCanBeParametrized.parameterizeSql("update t set a = 5 where b = @1", true));
  }

  @Test
  void otherStatementsAndQueriesWithoutValuesGiveNull() {
    assertNull(QueriesCanBeParametrized.parameterizeSql("create table t (a int)", false));
    assertNull(QueriesCanBeParametrized.parameterizeSql("select a from t where b = c", false));
  }
}
