/*
 * Dumps every method record of the first database in the context to a temporary text file and
 * opens that file with the desktop. Each line gives the id, class, name, signature and described
 * flags. A second indented line follows when the thread-row probe at that id has a different name
 * or class.
 */
package com.alvero.actions;

import com.alvero.snapshot.MethodProbe;
import com.alvero.snapshot.MethodRecord;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.DesktopUtils;
import com.alvero.n.actions.ActionUtils;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.util.CountedSource;
import com.alvero.util.Dialogs;
import com.alvero.util.FileUtils2;
import com.alvero.util.RuntimeIOException;

import java.io.File;
import java.io.IOException;

public final class MethodMaskExportAction extends RecentSessionAction {
  public void exportMethodMask(ViewContext context) {
    SnapshotDatabase database = context.getFirstRecordSet();
    // With no database, the user sees an info message that uses the action's name, and nothing is
    // written.
    if (database == null) {
      MethodMaskExportAction action = ActionUtils.createAction(MethodMaskExportAction.class);
      Dialogs.showInfo(action.getName2() + ": no database in context");
      return;
    }
    MethodProbe[] probes = database.getThreadRows();

    StringBuilder sb = new StringBuilder();
    for (CountedSource method : database.methods) {
      // The id written out and used to index probes is the value returned by size() on the counted
      // source.
      int id = method.size();
      MethodRecord methodData = (MethodRecord) method.take();
      String name = database.getStringById(methodData.nameId);
      String className = database.getStringById(methodData.classNameId);
      String signature = database.getStringById(methodData.signatureId);
      sb.append(id).append(' ').append(className).append(' ').append(name).append(' ').append(signature).append(' ').append(MethodProbe.FLAGS.describe(methodData.flags)).append('\n');
      MethodProbe p = probes[id];
      // The extra line is skipped when there is no probe at that id, or when both the name and the
      // class name match the record.
      if (p == null) continue;
      String name2 = p.getName();
      String className2 = p.getClassName().getName();
      if (name2.equals(name) && className2.equals(className)) continue;
      sb.append(" deobfuscated: ").append(className2).append(' ').append(name2).append(' ').append(p.getSignature().getName()).append('\n');
    }

    try {
      File file = FileUtils2.createTempFileNamed("method_mask_", ".txt");
      FileUtils2.writeTextLines(file, sb.toString());
      DesktopUtils.openFile(file);
    } catch (IOException e) {
      // An I/O failure while creating, writing or opening the file is rethrown unchecked.
      throw new RuntimeIOException(e);
    }
  }

  @Override
  public void performAction(UiContext context) {
    exportMethodMask((ViewContext) context);
  }
}
