/*
 * Implements the menu action that exports the focused tree table or curve chart to a file the user
 * picks. performAction finds the component, offers the formats that fit it and wraps the choice in
 * an ExportTask. It runs that task directly or, for chart images, inside a progress dialog, then
 * offers to reveal the file. Each static writer opens a UTF-8 writer or byte stream on the file
 * and closes it in a finally block that keeps the first failure and adds close failures to it as
 * suppressed. updateEnabled and performAction share findExportComponent, so the action is enabled
 * only when an export target exists.
 */
package com.alvero.actions;

import com.alvero.ProfilerConfig;
import com.alvero.chart.series.CurveChart;
import com.alvero.deadlock.SummaryPanel;
import com.alvero.export.ChartCsvWriter;
import com.alvero.export.ComponentTextWriter;
import com.alvero.export.ExportFormat;
import com.alvero.export.ExportName;
import com.alvero.export.ImageSize;
import com.alvero.export.Exporter;
import com.alvero.export.ImageExporter;
import com.alvero.export.StackTraceCsvWriter;
import com.alvero.export.TableWriter;
import com.alvero.export.TextTableExporter;
import com.alvero.export.TreeTableCsvWriter;
import com.alvero.export.TreeTableHtmlWriter;
import com.alvero.export.XmlTableExporter;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.n.calltree2.RowModel;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.TreeTable;
import com.alvero.ui.DesktopUtils;
import com.alvero.ui.ProgressDialog;
import com.alvero.ui.ProgressTracker;
import com.alvero.ui.SwingUtil;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.Dialogs;
import com.alvero.util.EdtCheck;
import com.alvero.util.FileUtils2;
import com.alvero.util.ObjectRef;
import com.alvero.util.UnexpectedValueException;

import java.awt.Component;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.swing.JComponent;

public final class ExportAction extends ActionItem<UiContext> {
  @Override public void performAction(UiContext uiContext) {
    if (uiContext == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // This repeats the lookup updateEnabled made; a null target goes to Asserts.fail.
    Component component = findExportComponent(uiContext);
    if (component == null) {
      Asserts.fail();
    }
    ExportName exportName = getExportSource(component);
    ObjectRef<ExportFormat> objectRef = new ObjectRef<ExportFormat>();
    // Tree tables get the five text formats, and anything else (a chart) gets CSV and IMAGE.
    // chooseExportFile stores the picked format in objectRef, and a null file ends the action
    // without exporting.
    File file = Exporter.chooseExportFile(exportName, component instanceof TreeTable ? new ExportFormat[] {
      ExportFormat.CSV,
      ExportFormat.HTML,
      ExportFormat.HTML_ZIPPED,
      ExportFormat.TXT,
      ExportFormat.XML
    } : new ExportFormat[] {
      ExportFormat.CSV,
      ExportFormat.IMAGE
    }, objectRef);
    if (file == null) {
      return;
    }
    ExportFormat exportFormat = (ExportFormat)objectRef.requireValue();
    ExportTask exportTask;
    boolean flag;
    // Only chart images need an image size; a null result from showOptions stops the action before
    // any file is opened.
    if (component instanceof CurveChart && exportFormat == ExportFormat.IMAGE) {
      CurveChart curveChart = (CurveChart)component;
      ImageSize imageSize = ImageExporter.showOptions(curveChart);
      if (imageSize == null) {
        return;
      }
      flag = false;
      exportTask = new ImageExportTask(this, curveChart, file, imageSize);
    } else {
      flag = true;
      exportTask = new ComponentExportTask(this, exportFormat, file, component);
    }
    // flag is true for every ComponentExportTask, which runs here on the calling thread. Its
    // IOException becomes a CleanupException with the message Cannot export.
    if (flag) {
      try {
        exportTask.execute();
      } catch (IOException ioException) {
        throw new CleanupException("Cannot export", ioException);
      }
    }
    else {
      // The image export runs inside a ProgressDialog with an indeterminate bar. A result other
      // than 0 returns without the confirmation dialog.
      ProgressDialog progressDialog = new ProgressDialog("Exporting...", 1, (ProgressTracker progressTracker) -> {
        progressTracker.setIndeterminate(true);
        try {
          exportTask.execute();
        } catch (IOException ioException) {
          throw new CleanupException("Cannot export", ioException);
        }
      });
      if (progressDialog.result() != 0) {
        return;
      }
    }
    // Button 0 is the reveal button, so choosing it shows the exported file through
    // DesktopUtils.revealFile; Close does nothing more.
    if (Dialogs.showChoiceDialogDefaultIcon("The view has been exported to " + FileUtils2.canonicalPath(file), "Sample Analyzer 2019.1-b117", new String[] { DesktopUtils.REVEAL_BUTTON_TEXT, "Close" }, 0) == 0) {
      DesktopUtils.revealFile(file);
    }
  }

  static void writeImageFile(CurveChart curveChart, File file, ImageSize imageSize) throws IOException {
    if (curveChart == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (file == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (imageSize == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    // This is a hand-written try-with-resources. A failure in writeImage is rethrown with any
    // close failure attached as suppressed, and with no earlier failure an exception from close
    // itself propagates.
    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
    Throwable throwable = null;
    try {
      ImageExporter.writeImage(curveChart, bufferedOutputStream, imageSize);
    } catch (Throwable throwable1) {
      throwable = throwable1;
      throw throwable1;
    } finally {
      if (bufferedOutputStream != null) {
        if (throwable != null) {
          try {
            bufferedOutputStream.close();
          } catch (Throwable throwable1) {
            throwable.addSuppressed(throwable1);
          }
        }
        else {
          bufferedOutputStream.close();
        }
      }
    }
  }

  public static void exportComponent(Component component, ExportFormat exportFormat, File file) throws IOException {
    // The target file is opened, and so created or truncated, before the component and format are
    // checked, so an unsupported pair throws UnexpectedValueException after the file exists.
    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file)), ProfilerConfig.UTF8_CHARSET);
    Throwable throwable = null;
    try {
      String s;
      int i;
      if (component instanceof TreeTable) {
        TreeTable treeTable = (TreeTable)component;
        if (exportFormat == ExportFormat.CSV) {
          FilteredTreeModel filteredTreeModel = treeTable.getDataModel();
          // A tree table backed by a RowModel is written from its snapshot through TableWriter,
          // plus a separate stacks file; any other model goes through TreeTableCsvWriter.
          if (filteredTreeModel instanceof RowModel) {
            RowModel rowModel = (RowModel)filteredTreeModel;
            SnapshotDatabase snapshotDatabase = rowModel.getProfile();
            // The allocation map from getAllocationMap is the event passed to both TableWriter and
            // exportStacks.
            EventRef eventRef = snapshotDatabase.getAllocationMap();
            new TableWriter(rowModel.getRoot(), snapshotDatabase, eventRef).write(outputStreamWriter);
            s = FileUtils2.canonicalPath(file);
            // The stacks path is the canonical path up to its last dot, plus -Stacks, plus CSV's
            // extension field; /tmp/calls.csv gives /tmp/calls-Stacks followed by that extension.
            // A path with no dot goes to Asserts.fail.
            i = s.lastIndexOf('.');
            if (i == -1) {
              Asserts.fail();
            }
            // stacks go to a separate file next to the table
            exportStacks(snapshotDatabase, eventRef, new File(s.substring(0, i) + "-Stacks" + exportFormat.extension));
          }
          else {
            (new TreeTableCsvWriter<Object>(treeTable)).writeCsv(outputStreamWriter);
          }
        }
        else if (exportFormat == ExportFormat.HTML) {
          (new TreeTableHtmlWriter<Object>(treeTable)).writeHtml(outputStreamWriter);
        }
        else if (exportFormat == ExportFormat.TXT) {
          (new TextTableExporter<Object>(treeTable)).write(outputStreamWriter);
        }
        else if (ExportFormat.XML == exportFormat) {
          (new XmlTableExporter<Object>(treeTable)).write(outputStreamWriter);
        }
        else {
          throw new UnexpectedValueException(exportFormat);
        }
      }
      else if (component instanceof CurveChart) {
        // Charts accept only CSV here, because images take the ImageExportTask path. The return
        // still passes through finally, which closes the writer.
        if (exportFormat == ExportFormat.CSV) {
          CurveChart curveChart = (CurveChart)component;
          (new ChartCsvWriter(curveChart)).writeTo(outputStreamWriter);
          return;
        }
        throw new UnexpectedValueException(exportFormat);
      }
      else if (component instanceof SummaryPanel) {
        // A SummaryPanel accepts only plain text, written by ComponentTextWriter.
        if (ExportFormat.TXT == exportFormat) {
          SummaryPanel summaryPanel = (SummaryPanel)component;
          (new ComponentTextWriter(summaryPanel)).writeText(outputStreamWriter);
          return;
        }
        throw new UnexpectedValueException(exportFormat);
      }
      else {
        throw new UnexpectedValueException(component);
      }
    } catch (Throwable throwable1) {
      throwable = throwable1;
      throw throwable1;
    } finally {
      if (outputStreamWriter != null) {
        if (throwable != null) {
          try {
            outputStreamWriter.close();
          } catch (Throwable throwable1) {
            throwable.addSuppressed(throwable1);
          }
        }
        else {
          outputStreamWriter.close();
        }
      }
    }
  }

  /**
   * Writes an EventTable as CSV with the same TableWriter used for RowModel tree tables; only
   * eventRef is checked for null here.
   */
  public static void exportCsvTable(EventTable eventTable, SnapshotDatabase snapshotDatabase, File file, EventRef eventRef) throws IOException {
    if (eventRef == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file)), ProfilerConfig.UTF8_CHARSET);
    Throwable throwable = null;
    try {
      (new TableWriter(eventTable, snapshotDatabase, eventRef)).write(outputStreamWriter);
    } catch (Throwable throwable1) {
      throwable = throwable1;
      throw throwable1;
    } finally {
      if (outputStreamWriter != null) {
        if (throwable != null) {
          try {
            outputStreamWriter.close();
          } catch (Throwable throwable1) {
            throwable.addSuppressed(throwable1);
          }
        }
        else {
          outputStreamWriter.close();
        }
      }
    }
  }

  /**
   * Writes the stack traces for eventRef as CSV through StackTraceCsvWriter; exportComponent calls
   * it for the -Stacks file.
   */
  public static void exportStacks(SnapshotDatabase snapshotDatabase, EventRef eventRef, File file) throws IOException {
    if (snapshotDatabase == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (eventRef == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (file == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file)), ProfilerConfig.UTF8_CHARSET);
    Throwable throwable = null;
    try {
      (new StackTraceCsvWriter(snapshotDatabase, eventRef)).writeTo(outputStreamWriter);
    } catch (Throwable throwable1) {
      throwable = throwable1;
      throw throwable1;
    } finally {
      if (outputStreamWriter != null) {
        if (throwable != null) {
          try {
            outputStreamWriter.close();
          } catch (Throwable throwable1) {
            throwable.addSuppressed(throwable1);
          }
        }
        else {
          outputStreamWriter.close();
        }
      }
    }
  }

  private static Component findExportComponent(UiContext uiContext) {
    if (uiContext == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // EdtCheck.check runs before any Swing component is read.
    EdtCheck.check();
    JComponent jComponent = uiContext.getComponent();
    if (jComponent instanceof TreeTable) {
      TreeTable treeTable = (TreeTable)jComponent;
      // A tree table counts only when its getValueFormatter result is not the ExportName.EMPTY
      // instance, compared by identity. Otherwise null is returned, which disables the action.
      return ExportName.EMPTY != treeTable.getValueFormatter() ? treeTable : null;
    }
    if (jComponent instanceof CurveChart) {
      return (Component)jComponent;
    }
    // For any other component, the nearest enclosing CurveChart from SwingUtil.getAncestor is the
    // target, so the action also works from inside a chart.
    return SwingUtil.getAncestor(CurveChart.class, jComponent);
  }

  private static ExportName getExportSource(Component component) {
    ExportName exportName;
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The tree table's getValueFormatter result or the chart's getExportName is passed to
    // Exporter.chooseExportFile. A null from either falls through to the IllegalStateException
    // below.
    if (component instanceof TreeTable) {
      TreeTable treeTable = (TreeTable)component;
      exportName = treeTable.getValueFormatter();
      if (exportName != null) {
        return exportName;
      }
    }
    else if (component instanceof CurveChart) {
      CurveChart curveChart = (CurveChart)component;
      exportName = curveChart.getExportName();
      if (exportName != null) {
        return exportName;
      }
    }
    else {
      throw new UnexpectedValueException(component);
    }
    if (exportName == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return exportName;
  }

  @Override public void updateEnabled(UiContext uiContext) {
    if (uiContext == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    Component component = findExportComponent(uiContext);
    setEnabled(component != null);
  }
}
