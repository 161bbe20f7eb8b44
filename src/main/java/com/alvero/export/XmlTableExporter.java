/*
 * Writes a tree table as indented XML. The constructor turns each visible column's data-model name
 * into an attribute name. write emits one view element and walks every root through writeNode,
 * which recurses into children. Each node becomes a node element whose attributes are the node's
 * rendered cells, in the order of the table's column model. The columns and their order must stay
 * the same between construction and write, because columnNames is indexed by view position.
 */
package com.alvero.export;

import com.alvero.ProfilerConfig;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.TreeTable;
import com.alvero.util.StringUtils;

import java.io.IOException;
import java.io.Writer;

import javax.swing.table.TableColumnModel;

public final class XmlTableExporter<T> {
    private final TreeTable<T> model;
    /**
     * One sanitized attribute name per view column, built once from the column model at
     * construction.
     */
    private final String[] columnNames;

    public XmlTableExporter(TreeTable<T> model) {
        if (model == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        Exporter.checkRenderers(model);
        this.model = model;
        TableColumnModel colModel = this.model.getColumnModel();
        FilteredTreeModel<T> treeModel = this.model.getDataModel();
        columnNames = new String[colModel.getColumnCount()];
        for (int i = 0; i < columnNames.length; i++) {
            // Maps the view position to the data model's column index, because view order can
            // differ from model order.
            int columnIndex = colModel.getColumn(i).getModelIndex();
            final String name = treeModel.getColumn(columnIndex).name;
            columnNames[i] = toColumnName(name);
        }
    }

    /**
     * Lowercases letters and digits and turns every other character into an underscore. It then
     * collapses runs of underscores and strips them from both ends. For example, "Retained Size
     * (bytes)" becomes "retained_size__bytes_" and then "retained_size_bytes". Non-ASCII letters
     * and a leading digit pass through unchanged.
     */
    private static String toColumnName(final String name) {
        if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            final char c = name.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                result.append(Character.toLowerCase(c));
            } else {
                result.append('_');
            }
        }
        String stripped = result.toString();
        // Repeats until no pair is left, so a run of any length shrinks to a single underscore.
        while (stripped.contains("__")) {
            stripped = StringUtils.replace(stripped, "__", "_");
        }
        final String trimmed = StringUtils.strip(stripped, "_");
        if (trimmed == null) throw new IllegalStateException("Method must not return null");
        return trimmed;
    }

    /**
     * The root view element carries the escaped formatter value as its description. Roots are
     * written at depth 1, which is two spaces of indent. The writer is neither flushed nor closed
     * here.
     */
    public final void write(Writer out) throws IOException {
        out.append("<view description=\"");
        out.append(StringUtils.escapeXml(model.getValueFormatter().value));
        out.append("\">");
        out.append(ProfilerConfig.lineSeparator);
        T[] roots = model.getDataModel().getRootNodes();
        for (T root : roots) {
            writeNode(out, root, 1);
        }
        out.append("</view>");
        out.append(ProfilerConfig.lineSeparator);
    }

    /**
     * Indents by depth * 2 spaces, then writes one attribute per current view column.
     */
    private void writeNode(Writer out, final T node, int depth) throws IOException {
        FilteredTreeModel<T> treeModel = model.getDataModel();
        writeIndent(out, depth * 2);
        out.append("<node");
        TableColumnModel colModel = model.getColumnModel();
        final int n = colModel.getColumnCount();
        for (int i = 0; i < n; i++) {
            int columnIndex = colModel.getColumn(i).getModelIndex();
            out.append(' ');
            out.append(columnNames[i]);
            out.append('=').append('"');
            // Each cell is rendered as text in CSV format and then passed through escapeXml before
            // it is placed between the quotes.
            out.append(StringUtils.escapeXml(Exporter.renderCellAsText(model, node, columnIndex, ExportFormat.CSV)));
            out.append('"');
        }
        T[] children;
        // When the formatter's visible flag is set, every node's children are written. Otherwise
        // only expanded nodes contribute children.
        if (model.getValueFormatter().visible || model.isValueExpanded(node)) {
            children = treeModel.getChildren(node);
        } else {
            children = treeModel.emptyNodes;
        }
        // A node with no children, including a collapsed one, becomes a self-closing element with
        // no closing tag.
        if (children.length == 0) {
            out.append("/>");
            out.append(ProfilerConfig.lineSeparator);
            return;
        }
        out.append(">");
        out.append(ProfilerConfig.lineSeparator);
        for (T child : children) {
            writeNode(out, child, depth + 1);
        }

        writeIndent(out, depth * 2);
        out.append("</node>");
        out.append(ProfilerConfig.lineSeparator);
    }

    /**
     * Writes exactly depth spaces, so writeNode passes the space count rather than the tree level.
     * Zero or a negative count writes nothing.
     */
    private static void writeIndent(Writer out, int depth) throws IOException {
        if (out == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        for (int k = depth - 1; k >= 0; k--) {
            out.append(' ');
        }
    }
}
