/*
 * Parse listener that records, as start/stop character offset pairs, each expression span reported
 * while the parser is inside a literal, placeholder or values node. parameterizeSql then replaces
 * each recorded span with a parameter marker. When collectNames is set, it also saves '@'-prefixed
 * token texts so that generated names can avoid them.
 */
package com.alvero.n.m.b.sql;


import com.alvero.util.collections.IntArrayValue;
import com.alvero.parser.SqlBaseListener;
import com.alvero.parser.ExpressionContext;
import com.alvero.parser.LiteralContext;
import com.alvero.parser.PlaceholderContext;
import com.alvero.parser.ValuesContext;

import java.util.HashSet;

import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.TerminalNode;

final class ParameterCollector extends SqlBaseListener
{
  final boolean collectNames;
  final HashSet<String> names;
  final IntArrayValue positions;
  /**
   * Set on entering and cleared on leaving a literal, placeholder or values node; recordSpan
   * stores offsets only while it is true.
   */
  boolean inParameter = false;

  ParameterCollector(boolean collectNames, HashSet<String> names, IntArrayValue positions)
  {
    this.collectNames = collectNames;
    this.names = names;
    this.positions = positions;
  }

  @Override
  public void visitTerminal(TerminalNode node)
  {
    // remember '@' names already present so generated names don't clash
    if (collectNames) {
      Token t = node.getSymbol();
      if (t.getType() == 402) {
        String text = t.getText();
        if (text.startsWith("@")) {
          names.add(text);
        }
      }
    }
  }

  @Override
  public void enterLiteral(LiteralContext ctx)
  {
    inParameter = true;
  }

  @Override
  public void exitLiteral(LiteralContext ctx)
  {
    inParameter = false;
  }

  @Override
  public void enterPlaceholder(PlaceholderContext ctx)
  {
    inParameter = true;
  }

  @Override
  public void exitPlaceholder(PlaceholderContext ctx)
  {
    inParameter = false;
  }

  @Override
  public void enterValues(ValuesContext ctx)
  {
    inParameter = true;
  }

  @Override
  public void exitValues(ValuesContext ctx)
  {
    inParameter = false;
  }

  @Override
  public void recordSpan(ExpressionContext span)
  {
    if (inParameter) {
      // Offsets are pushed in pairs, start first and then the inclusive stop index. This is why
      // the caller checks that the count is even and resumes copying at stop + 1.
      positions.add(span.start.getStartIndex());
      positions.add(span.stop.getStopIndex());
    }
  }
}
