/*
 * Helpers for exporting tree tables and charts: choosing a target file and format, reading text
 * resources, and turning table cells into HTML or plain text. Cell export follows one pattern.
 * renderValue binds a value to a renderer outside any row, then the renderer's state is read,
 * either as styled items written as HTML by writeRow or as text by renderCellAsText.
 * checkRenderers can be run first to confirm that every column uses a renderer kind these paths
 * handle. escapeQuotes doubles double quotes for CSV cells.
 */
package com.alvero.export;

import com.alvero.Constants;
import com.alvero.ThreadLocalBuffers;
import com.alvero.settings.StringPreference;
import com.alvero.setup.ResourceLoader;
import com.alvero.ui.AbstractDataRenderer;
import com.alvero.ui.FileChooserDialog;
import com.alvero.ui.RememberedDirectory;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.ui.TextSlice;
import com.alvero.ui.ValueBar;
import com.alvero.n.calltree2.TimeRangeRenderer;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.CellRenderer2;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.ItemEditor;
import com.alvero.treetable.TreeTable;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.Dialogs;
import com.alvero.util.FileUtils2;
import com.alvero.util.ObjectRef;
import com.alvero.util.StringUtils;
import com.alvero.util.UnexpectedValueException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public final class Exporter {

  private Exporter() {
  }

  /**
   * Shows a save dialog with one filter per given format and returns the chosen file, or null when
   * the user cancels or declines to replace an existing file. The filter matching the extension
   * saved by the last successful call is preselected, and the target's safe name is suggested. The
   * chosen format is written to formatRef before the replace prompt, so it is set even when null
   * is returned.
   */
  public static File chooseExportFile(final ExportName target, final ExportFormat[] formats,
      final ObjectRef<ExportFormat> formatRef) {
    if (formats == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (formatRef == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    Asserts.arrayFilled(formats);
    FileChooserDialog dialog = new FileChooserDialog(RememberedDirectory.EXPORT_DIR);
    dialog.setDialogTitle("Export to");
    JFileChooser fileChooser = dialog.updateDefaultButton();
    fileChooser.setSelectedFile(target != null ? new File(target.safeName()) : null);
    ExportFormatFilter defaultFilter = null;
    String defaultExtension = extensionSetting.getValue();
    ArrayList<ExportFormatFilter> filters = new ArrayList<>();
    for (ExportFormat format : formats) {
      ExportFormatFilter filter = new ExportFormatFilter(format);
      if (format.extension.equals(defaultExtension)) {
        defaultFilter = filter;
      }
      filters.add(filter);
    }
    dialog.setFileFilters(filters.toArray(new FileFilter[0]));
    if (defaultFilter != null) {
      dialog.setFileFilter(defaultFilter);
    }
    if (!dialog.showSaveDialog("Export")) {
      return null;
    }
    File file = dialog.getSelectedFile();
    // Determine file type not from file extension but from type combo-box
    ExportFormatFilter commonFileFilter = (ExportFormatFilter) fileChooser.getFileFilter();
    String name = file.getName();
    // An extension is added only when the name has no dot at all; a name such as report.txt picked
    // with the CSV filter keeps its name but is still exported as CSV.
    if (!name.contains(".")) {
      if (commonFileFilter == null) {
        Asserts.fail();
      }
      file = new File(FileUtils2.canonicalPath(file) + commonFileFilter.getFormatExtension());
    }
    ExportFormat format = commonFileFilter.format;
    formatRef.setValue(format);
    if (file.exists()) {
      // The prompt shows the name as typed, before any extension was added.
      int answer = Dialogs.showChoiceDialogDefaultIcon("The file " + name + " already exists.\nDo you want to replace existing file?",
                                                       "Example Tool 2019.1-b117", new String[]{"Replace", "Cancel"}, 0);
      if (answer != 0) {
        return null;
      }
      if (!file.canWrite()) {
        throw new CleanupException("You do not have permissions to write in file \"" + file.getName() + '"');
      }
    }
    // Remembered only once the file is accepted, so a cancelled dialog leaves the preselected
    // filter unchanged.
    extensionSetting.setValue(format.extension);
    return file;
  }

  private static final StringPreference extensionSetting = new StringPreference("export.target.file.extension");

  /**
   * Reads a resource line by line and ends every line with Constants.LINE_SEPARATOR, whatever separators the
   * resource used. Bytes are decoded with the platform default charset. A missing resource throws
   * UnexpectedValueException.
   */
  public static String readResourceText(String resourceName) throws IOException {
    if (resourceName == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final StringBuilder builder = ThreadLocalBuffers.getStringBuilder();
    try (InputStream in = ResourceLoader.openResource(resourceName)) {
      if (in == null) {
        throw new UnexpectedValueException(resourceName);
      }
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
        while (reader.ready()) {
          builder.append(reader.readLine());
          builder.append(Constants.LINE_SEPARATOR);
        }
      }
    }
    final String result = builder.toString();
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /**
   * Builds a render state not bound to any row and lets the renderer build its component from the
   * value. Callers read the renderer's contents right after, so this call must come first.
   */
  public static <T> void renderValue(CellRenderer2<? super T> renderer, TreeTable<T> data, T value) {
    CellRenderState renderState = new CellRenderState<T>(data);
    // -1: the value is not bound to a row
    renderState.setCell(value, false, -1, null);
    renderer.createComponent(renderState);
  }

  /**
   * Writes one HTML cell: renders the value, then emits the renderer's styled items; with noTd
   * true the items are written without the surrounding td tags.
   */
  public static <T> void writeCell(Writer out, AbstractDataRenderer<T> renderer, TreeTable<T> data, T value,
      CssWriter cssWriter, boolean noTd) throws IOException {
    if (!noTd) {
      out.append("<td>");
    }
    renderValue(renderer, data, value);
    writeRow(renderer, out, cssWriter);
    if (!noTd) {
      out.append("</td>");
    }
  }

  public static <T> void writeCellText(Writer out, TimeRangeRenderer renderer, T value) throws IOException {
    out.append("<td>");
    out.append(renderer.formatRange(value));
    out.append("</td>");
  }

  /**
   * Emits items 0 to getSuffix() minus one of the rendered label through one HtmlWriter. Text and
   * text slices are written with their style, a spacing item calls finish and then writes a plain
   * space, and an icon is written as its CSS class. Any other item type throws. The final finish
   * follows the last item.
   */
  private static void writeRow(RichLabel row, Writer out, CssWriter cssWriter) throws IOException {
    HtmlWriter writer = new HtmlWriter(cssWriter);
    for (int i = 0; i < row.getSuffix(); i++) {
      Object item = row.getItem(i);
      if (item instanceof String) {
        String text = (String) item;
        StyledColor style = row.getItemStyle(i);
        if (style == null) {
          Asserts.fail();
        }
        writer.write(text, style, out);
      } else if (item instanceof TextSlice) {
        StyledColor style = row.getItemStyle(i);
        if (style == null) {
          Asserts.fail();
        }
        TextSlice textSlice = (TextSlice) item;
        char[] chars = textSlice.readChars(500);
        String text = new String(chars, 0, chars.length);
        writer.write(text, style, out);
      } else if (item instanceof Spacing) {
        writer.finish(out);
        out.append(" ");
      } else if (item instanceof Icon) {
        Icon icon = (Icon) item;
        writer.writeItem(cssWriter.iconClass(icon), out);
      } else {
        throw new IllegalArgumentException("Unknown item: " + item);
      }
    }
    writer.finish(out);
  }

  /**
   * Fails before an export when a column cannot be exported. The tree column must use an
   * AbstractDataRenderer, and every other column must use one of four kinds, each handled by
   * renderCellAsText. A table whose formatter is EMPTY also fails.
   */
  public static void checkRenderers(TreeTable<?> data) {
    if (data == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (data.getValueFormatter() == ExportName.EMPTY) {
      Asserts.fail();
    }
    int leftmost = data.getTreeColumn();
    FilteredTreeModel<?> model = data.getDataModel();
    for (int i = model.getColumnCount() - 1; i >= 0; i--) {
      CellRenderer2<?> renderer = model.getColumn(i).valueType;
      if (i == leftmost) {
        if (!(renderer instanceof AbstractDataRenderer)) {
          throw new UnexpectedValueException(renderer);
        }
      } else {
        if (!(renderer instanceof AbstractDataRenderer || renderer instanceof ValueBar || renderer instanceof TimeRangeRenderer || renderer instanceof Renderable)) {
          throw new UnexpectedValueException(renderer);
        }
      }
    }
  }

  /**
   * Picks the text path by renderer kind, and the order matters: a renderer that is both
   * Renderable and an AbstractDataRenderer uses appendText. ItemEditor columns export as empty
   * text, an unknown renderer throws, and a null text from any path ends in IllegalStateException.
   */
  public static <T> String renderCellAsText(TreeTable<T> data, T value, int column, ExportFormat format) {
    if (format == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    CellRenderer2<? super T> renderer = data.getDataModel().getColumn(column).valueType;
    if (renderer instanceof Renderable) {
      renderValue(renderer, data, value);
      StringBuilder sb = new StringBuilder();
      ((Renderable) renderer).appendText(format, sb);
      final String result = sb.toString();
      if (result != null) {
        return result;
      }
    } else if (renderer instanceof AbstractDataRenderer) {
      renderValue(renderer, data, value);
      final String result = ((AbstractDataRenderer) renderer).asText();
      if (result != null) {
        return result;
      }
    } else if (renderer instanceof ValueBar) {
      ValueBar bar = (ValueBar) renderer;
      bar.bindData(data, value);
      // A bar with no value exports as an empty cell in every format.
      if (!bar.isValueSet()) {
        return "";
      } else {
        StringBuilder builder = new StringBuilder();
        // CSV gets the raw number and TXT gets the formatted text with its prefix and suffix; any
        // other format throws.
        if (format == ExportFormat.CSV) {
          builder.append(bar.getValue());
        } else if (format == ExportFormat.TXT) {
          String prefix = bar.getPrefix();
          if (prefix != null) {
            builder.append(toExportText(prefix));
          }
          builder.append(bar.getValueText());
          String suffix = bar.getSuffix();
          if (suffix != null) {
            builder.append(toExportText(suffix));
          }
          if (bar.isTotalSet()) {
            builder.append(" ");
            // Spaces are removed from the percent, which is then right-aligned in a field of 5
            // characters, or 6 for signed bars. For example "12 %" becomes "12%" and gets two
            // padding spaces after the separating one; a longer percent gets no padding.
            String percent = StringUtils.replace(bar.getPercentText(), " ", "");
            final boolean signed = bar.signed;
            final int count = signed ? 6 : 5;
            for (int i = 0; i < count - percent.length(); i++) {
              builder.append(' ');
            }
            builder.append(percent);
          }
        } else {
          throw new UnexpectedValueException(format);
        }
        final String result = builder.toString();
        if (result != null) {
          return result;
        }
      }
    } else if (renderer instanceof TimeRangeRenderer) {
      final String result = ((TimeRangeRenderer) renderer).formatRange(value);
      if (result != null) {
        return result;
      }
    } else if (renderer instanceof ItemEditor) {
      return "";
    } else {
      throw new IllegalArgumentException("Unknown renderer: " + renderer);
    }
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Replaces only a leading ≤, ≥ or ≈ with ASCII: "≤10" becomes "<=10" and "≈5" becomes "~ 5";
   * such signs later in the string stay.
   */
  private static String toExportText(String str) {
    if (str.isEmpty()) {
      return str;
    }
    char c = str.charAt(0);
    if (c == '\u2264') {
      return "<=" + str.substring(1);
    }
    if (c == '\u2265') {
      return ">=" + str.substring(1);
    }
    if (c == '\u2248') {
      return "~ " + str.substring(1);
    }
    return str;
  }

  /**
   * The text, or value when the text is null, with its quotes doubled.
   */
  public static String formatLine(String title, String value) {
    if (value == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    return escapeQuotes(StringUtils.orDefault(title, value));
  }

  /**
   * Doubles every double quote, as CSV needs inside a quoted cell: a"b becomes a""b. A string
   * without quotes is returned as the same instance, and the builder's capacity of twice the
   * length covers a string made only of quotes.
   */
  public static String escapeQuotes(String str) {
    if (str == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (!str.contains("\"")) {
      return str;
    }
    StringBuilder sb = new StringBuilder(str.length() * 2);
    for (int i = 0; i < str.length(); i++) {
      char ch = str.charAt(i);
      if (ch == '\"') {
        sb.append(ch);
      }
      sb.append(ch);
    }
    return sb.toString();
  }

}
