/*
 * Exports the contents of one heap-snapshot object, given by a non-zero id, to a file.
 * getExportFormats lists the ExportMode values that fit the object. exportValues asks for a file
 * restricted to the chosen mode's format and writes raw bytes, the object's characters as UTF-8,
 * or one primitive value per line. It then offers to open or reveal the file. performAction does
 * no export, and updateEnabled uses the same tree-table or chart lookup as ExportAction.
 */
package com.alvero.actions;

import com.alvero.ProfilerConfig;
import com.alvero.chart.series.CurveChart;
import com.alvero.explorer.outgoing.PrimitiveElement;
import com.alvero.export.ExportFormat;
import com.alvero.export.ExportName;
import com.alvero.export.Exporter;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.treetable.TreeTable;
import com.alvero.ui.DesktopUtils;
import com.alvero.ui.SwingUtil;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.Dialogs;
import com.alvero.util.EdtCheck;
import com.alvero.util.FileUtils2;
import com.alvero.util.RuntimeIOException;
import com.alvero.util.ObjectRef;
import com.alvero.util.StringUtils;

import java.awt.Component;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import javax.swing.JComponent;

public final class ValuesExportAction extends ActionItem {
  @Override public void performAction(UiContext uiContext) {
    if (uiContext == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    Asserts.fail();
  }

  public static ExportMode[] getExportFormats(HeapSnapshot heapSnapshot, int id) {
    if (heapSnapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // An id of 0 goes to Asserts.fail in both static methods.
    if (id == 0) {
      Asserts.fail();
    }
    ArrayList<ExportMode> list1 = new ArrayList<ExportMode>();
    // Modes are added in a fixed order: text, then binary bytes, then values as text. An object
    // with string length 0 and no positive array length gets an empty array.
    if (heapSnapshot.getStringLength(id) > 0) {
      list1.add(ExportMode.TEXT_TO_UTF8);
    }
    // Both array modes need primary data and at least one element. A non-empty byte array that
    // isPrimitiveArray also accepts gets both BYTES_TO_BINARY_FILE and VALUES_AS_TEXT.
    if (heapSnapshot.hasPrimaryData(id) && heapSnapshot.getArrayLength(id, 0) > 0) {
      if (heapSnapshot.isByteArray(id)) {
        list1.add(ExportMode.BYTES_TO_BINARY_FILE);
      }
      if (heapSnapshot.isPrimitiveArray(id)) {
        list1.add(ExportMode.VALUES_AS_TEXT);
      }
    }
    return (ExportMode[])list1.toArray(new ExportMode[0]);
  }

  public static void exportValues(HeapSnapshot heapSnapshot, int id, ExportMode exportMode) {
    if (heapSnapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (exportMode == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (id == 0) {
      Asserts.fail();
    }
    ObjectRef<ExportFormat> objectRef = new ObjectRef<ExportFormat>();
    // The chooser is offered only the mode's single format, under the name Object plus
    // formatObjectId's rendering of the id. A null file ends without writing.
    File file = Exporter.chooseExportFile(new ExportName("Object " + heapSnapshot.formatObjectId(id)), new ExportFormat[] {
      exportMode.format
    }, objectRef);
    if (file == null) {
      return;
    }
    // Checks that the format the chooser reported equals the only one it was given.
    Asserts.assertEqual(objectRef.getValue(), exportMode.format);
    try {
      switch (exportMode) {
        case BYTES_TO_BINARY_FILE: {
          // Closing follows the same pattern as the other writers: a close failure is added as
          // suppressed to an earlier failure rather than replacing it.
          BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
          Throwable throwable1 = null;
          try {
            heapSnapshot.writeByteArray(id, bufferedOutputStream);
          } catch (Throwable throwable2) {
            throwable1 = throwable2;
            throw throwable2;
          } finally {
            if (bufferedOutputStream != null) {
              if (throwable1 != null) {
                try {
                  bufferedOutputStream.close();
                } catch (Throwable throwable2) {
                  throwable1.addSuppressed(throwable2);
                }
              }
              else {
                bufferedOutputStream.close();
              }
            }
          }
          break;
        }
        case TEXT_TO_UTF8: {
          // A null result from readChars goes to Asserts.fail before the file is opened.
          char[] arrayOfchar = heapSnapshot.readChars(id, true);
          if (arrayOfchar == null) {
            Asserts.fail();
          }
          OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file)), ProfilerConfig.UTF8_CHARSET);
          Throwable throwable = null;
          try {
            outputStreamWriter.write(arrayOfchar);
          } catch (Throwable throwable2) {
            throwable = throwable2;
            throw throwable2;
          } finally {
            if (outputStreamWriter != null) {
              if (throwable != null) {
                try {
                  outputStreamWriter.close();
                } catch (Throwable throwable2) {
                  throwable.addSuppressed(throwable2);
                }
              }
              else {
                outputStreamWriter.close();
              }
            }
          }
          break;
        }
        case VALUES_AS_TEXT: {
          OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file)), ProfilerConfig.UTF8_CHARSET);
          Throwable throwable = null;
          try {
            // The element type character from the object's class decides how each value is
            // printed; 'C' marks a char array.
            char ch = heapSnapshot.getClassOfObject(id).getElementType();
            // one value per line; chars are written as \\u escapes
            heapSnapshot.forEachValue(id, (long value, long ptr) -> {
              try {
                if (ch == 'C') {
                  outputStreamWriter.write("\\u");
                  outputStreamWriter.write(StringUtils.toHexString((short)value));
                }
                else {
                  outputStreamWriter.write(PrimitiveElement.formatValue(ch, value, false));
                }
                outputStreamWriter.write(ProfilerConfig.lineSeparator);
              } catch (IOException iOException) {
                throw new RuntimeIOException(iOException);
              }
            }, 0L, heapSnapshot.getArrayLength(id, 0));
            // The break inside the try still runs the finally block that closes the writer.
            break;
          } catch (Throwable throwable2) {
            throwable = throwable2;
            throw throwable2;
          } finally {
            if (outputStreamWriter != null) {
              if (throwable != null) {
                try {
                  outputStreamWriter.close();
                } catch (Throwable throwable2) {
                  throwable.addSuppressed(throwable2);
                }
              }
              else {
                outputStreamWriter.close();
              }
            }
          }
        }
      }
    } catch (IOException iOException) {
      // An IOException from any branch, including a failed close, becomes a CleanupException with
      // Cannot export, and the dialogs below are then skipped.
      throw new CleanupException("Cannot export", iOException);
    }
    // Text output offers to open the file in an editor, and the other formats offer to reveal it.
    // In both dialogs, index 0 is that choice.
    if (exportMode.format == ExportFormat.TXT) {
      if (Dialogs.showChoiceDialogDefaultIcon("Output file " + FileUtils2.canonicalPath(file) + " has been created", "Sample Analyzer 2019.1-b117", new String[] { "_Open in Editor", "Close" }, 0) == 0) {
        DesktopUtils.openFile(file);
      }
    }
    else if (Dialogs.showChoiceDialogDefaultIcon("Output file " + FileUtils2.canonicalPath(file) + " has been created", "Sample Analyzer 2019.1-b117", new String[] { DesktopUtils.REVEAL_BUTTON_TEXT, "Close" }, 0) == 0) {
      DesktopUtils.revealFile(file);
    }
  }

  /**
   * Same lookup as ExportAction.findExportComponent; updateEnabled has already rejected a null
   * uiContext before calling it.
   */
  private static Component findExportComponent(UiContext uiContext) {
    EdtCheck.check();
    JComponent jComponent = uiContext.getComponent();
    if (jComponent instanceof TreeTable) {
      TreeTable treeTable = (TreeTable)jComponent;
      return ExportName.EMPTY != treeTable.getValueFormatter() ? treeTable : null;
    }
    if (jComponent instanceof CurveChart) {
      return (Component)jComponent;
    }
    return SwingUtil.getAncestor(CurveChart.class, jComponent);
  }

  @Override public void updateEnabled(UiContext uiContext) {
    if (uiContext == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    Component component = findExportComponent(uiContext);
    setEnabled(component != null);
  }
}
