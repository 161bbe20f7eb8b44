/*
 * Exports a TreeTable as a standalone HTML page. writeHtml renders the table body into a buffer
 * first, because cell rendering adds rules to the shared CssWriter. The head is then written with
 * a fixed base style plus the collected CSS, followed by the buffered body. writeRows walks the
 * visible tree, indenting the tree column by depth. It sends each other column down one of three
 * paths according to its renderer type.
 */
package com.alvero.export;

import com.alvero.ProfilerConfig;
import com.alvero.n.calltree2.TimeRangeRenderer;
import com.alvero.treetable.CellRenderer2;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.TreeTable;
import com.alvero.ui.AbstractDataRenderer;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import javax.swing.table.TableColumnModel;

/**
 * Writes a tree table as one HTML page. Cells are rendered through their renderers (CssWriter
 * collects the styles and icons they use), tree rows are indented by depth.
 */
public final class TreeTableHtmlWriter<T> {
  /**
   * Extra left padding per tree level, added to the 4px base padding of every cell.
   */
  private static final int INDENT_PX = 16;

  private final TreeTable<T> model;
  /**
   * Collects the style rules and icons that cells use as they render. Its css is read only after
   * the body is complete.
   */
  private final CssWriter cssWriter = new CssWriter();

  public TreeTableHtmlWriter(TreeTable<T> model) {
    if (model == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    Exporter.checkRenderers(model);
    this.model = model;
  }

  public void writeHtml(Writer out) throws IOException {
    // Width rules go into the CssWriter before any cell is rendered.
    cssWriter.writeWidthRules();
    // The body is rendered first, since the CSS it needs is known only afterwards.
    StringWriter body = new StringWriter();
    TableColumnModel colModel = model.getColumnModel();
    FilteredTreeModel<T> treeModel = model.getDataModel();
    body.append("<table>").append(ProfilerConfig.lineSeparator).append("<tr>");
    for (int i = 0; i < colModel.getColumnCount(); i++) {
      body.append("<th>");
      writeEscaped(body, treeModel.getColumn(colModel.getColumn(i).getModelIndex()).name);
      body.append("</th>");
    }
    body.append("</tr>").append(ProfilerConfig.lineSeparator);
    writeRows(body, null, 0);
    body.append("</table>").append(ProfilerConfig.lineSeparator);

    // The formatter's value text serves both as the page title and as the heading above the table.
    String title = model.getValueFormatter().value;
    out.append("<!DOCTYPE html>").append(ProfilerConfig.lineSeparator);
    out.append("<html><head><meta charset=\"UTF-8\"><title>");
    writeEscaped(out, title);
    out.append("</title>").append(ProfilerConfig.lineSeparator);
    out.append("<style>").append(ProfilerConfig.lineSeparator);
    out.append("table { border-collapse: collapse; font-family: sans-serif; font-size: 12px; }").append(ProfilerConfig.lineSeparator);
    out.append("td, th { border: 1px solid #ccc; padding: 1px 4px; white-space: nowrap; vertical-align: top; }").append(ProfilerConfig.lineSeparator);
    out.append("td div { display: inline-block; }").append(ProfilerConfig.lineSeparator);
    // Appended after the body was rendered into the StringWriter, so it holds every rule the cells
    // registered.
    out.append(cssWriter.css);
    out.append("</style></head><body>").append(ProfilerConfig.lineSeparator);
    out.append("<h3>");
    writeEscaped(out, title);
    out.append("</h3>").append(ProfilerConfig.lineSeparator);
    out.append(body.toString());
    out.append("</body></html>").append(ProfilerConfig.lineSeparator);
  }

  /**
   * A null node stands for the invisible root: it adds no row, only its children at depth 0.
   */
  @SuppressWarnings("unchecked")
  private void writeRows(Writer out, T node, int depth) throws IOException {
    if (node != null) {
      TableColumnModel colModel = model.getColumnModel();
      FilteredTreeModel<T> treeModel = model.getDataModel();
      int treeColumn = model.getTreeColumn();
      out.append("<tr>");
      for (int i = 0; i < colModel.getColumnCount(); i++) {
        int columnIndex = colModel.getColumn(i).getModelIndex();
        CellRenderer2<? super T> renderer = treeModel.getColumn(columnIndex).valueType;
        if (columnIndex == treeColumn) {
          // Indentation is 4 + depth * 16 pixels. For example, a grandchild of a top-level row
          // (depth 2) gets padding-left: 36px.
          out.append("<td style=\"padding-left: ").append(Integer.toString(4 + depth * INDENT_PX)).append("px\">");
          // The tree column always goes through writeCell with true, so it is cast to
          // AbstractDataRenderer regardless of its actual renderer type.
          Exporter.writeCell(out, (AbstractDataRenderer<T>) renderer, model, node, cssWriter, true);
          out.append("</td>");
        } else if (renderer instanceof Renderable || !(renderer instanceof AbstractDataRenderer)) {
          if (renderer instanceof TimeRangeRenderer) {
            // This branch appends no td tags itself, unlike the text branch below.
            Exporter.writeCellText(out, (TimeRangeRenderer) renderer, node);
          } else {
            out.append("<td align=\"right\">");
            // Text cells use the TXT format and are right-aligned.
            writeEscaped(out, Exporter.renderCellAsText(model, node, columnIndex, ExportFormat.TXT));
            out.append("</td>");
          }
        } else {
          Exporter.writeCell(out, (AbstractDataRenderer<T>) renderer, model, node, cssWriter, false);
        }
      }
      out.append("</tr>").append(ProfilerConfig.lineSeparator);
      // Depth grows only after a real row, so children of the invisible null root start at depth
      // 0.
      depth++;
    }
    // Children are written under the same rule as the CSV export: always when the visible flag is
    // set, otherwise only for expanded nodes.
    if (model.getValueFormatter().visible || model.isValueExpanded(node)) {
      for (T child : model.getDataModel().getChildren(node)) {
        writeRows(out, child, depth);
      }
    }
  }

  /**
   * Escapes the four characters that matter in element text and in double-quoted attributes. The
   * string must not be null, since its length is read first.
   */
  private static void writeEscaped(Writer out, String s) throws IOException {
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '&': out.append("&amp;"); break;
        case '"': out.append("&quot;"); break;
        default: out.append(c);
      }
    }
  }
}
