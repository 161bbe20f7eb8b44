/*
 * Builds the local snapshot browser: a title with a link listing the snapshot directories, a tree
 * table of snapshot files fed by SnapshotTableModel, a column of action buttons, and two option
 * checkboxes bound to preferences. The list and the actions call back into the panel to read the
 * selection through getSelectedSnapshot or getSelectedSnapshots, to open files through openFile
 * and to reload through refresh. Grouping by session is read from its preference once at
 * construction. After that it changes only through its checkbox, which updates the model before
 * rebuilding the tree.
 */
package com.alvero.snapshots;

import com.alvero.ThreadLocalBuffers;
import com.alvero.actions.ExpandAction;
import com.alvero.actions.ExpandMode;
import com.alvero.actions.OpenSnapshotAction;
import com.alvero.settings.BooleanPreference;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.DominatorRunner;
import com.alvero.report.UsageStatistics;
import com.alvero.ui.ActionDialog;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.FormPanel2;
import com.alvero.ui.Hyperlink;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.SnapshotDir;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.SwingUtils;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionItem;
import com.alvero.export.ExportName;
import com.alvero.n.tooltip.TooltipAnchor;
import com.alvero.n.tooltip.TooltipManager;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.Dialogs;
import com.alvero.util.FileUtils2;
import com.alvero.util.UnexpectedValueException;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public final class SnapshotListPanel extends JPanel {

  /**
   * Defaults to true, so sessions are grouped until the user clears the checkbox.
   */
  private static final BooleanPreference groupBySession = new BooleanPreference("sessions.group-snapshots-by-session", true);
  /**
   * Public and false by default; in this class it is only bound to a checkbox.
   */
  public static final BooleanPreference deobfuscate = new BooleanPreference("sessions.deobfuscate", false);
  final SnapshotTableModel model;
  final TreeTable<SnapshotNode> list;

  public SnapshotListPanel() {
    super(new GridBagLayout());
    UsageStatistics.tagByOwnClass(this);
    boolean sessions = groupBySession.getValue();
    model = new SnapshotTableModel(sessions);
    list = new SnapshotList(this, model, null, "No snapshot files to show", ExportName.EMPTY);
    // Root handles are shown only when grouping is on, since without groups every row is a
    // top-level leaf.
    list.setShowRootHandles(sessions);
    TooltipManager mgr = TooltipManager.getInstance();
    mgr.setTooltipAnchor(list, TooltipAnchor.WINDOW_BOTTOM_LEFT_CORNER_OUTER);
    // Tooltips appear with no delay, anchored outside the window's bottom-left corner.
    mgr.setInitialDelay(list, 0);
    PopupMenus.setPopupMenu(list, ExpandAction.addExpandItems(new ActionGroup(), ExpandMode.EXPAND_COLLAPSE_ALL));

    FormPanel2 title = new FormPanel2();
    title.add4(SwingUtil.label("_Snapshots found in ", list));
    title.add4(new Hyperlink("snapshot directories", "View snapshot directories", e -> {
      StringBuilder b = ThreadLocalBuffers.getStringBuilder();
      b.append("Snapshots are detected in the following directories:\n" +
          "\n" +
          "• Default snapshot directory ")
          .append(FileUtils2.canonicalPath(SnapshotDir.getSnapshotDir()))
          .append("\n")
          .append('•').append(" When you connect to application configured to create snapshots in non-default directory, the directory is added\n")
          .append('•').append(" When you open snapshot via \"Open Snapshot Not Listed Here...\", its directory is added\n")
          .append("\n")
      ;
      // The message lists the default directory first, then each returned directory numbered from
      // 1, e.g. "1) /a" and "2) /b" for two directories.
      String[] dirs = SnapshotManager.getInstance().getDirectories(true);
      int index = 0;
      for (String dir : dirs) {
        b.append(++index).append(") ").append(dir).append("\n");
      }
      Dialogs.showMessage(b.toString(), "Snapshot Directories");
    }));
    title.addLabel(":");

    add(title, new LayoutConstraints(0, 0, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 5, 0)));

    TableScrollPane pane = new TableScrollPane(list);
    Dimension d = pane.getPreferredSize();
    // Widens the pane beyond its preferred width by twice the pixel width of twelve 'W' characters
    // in the list's font, that is, room for 24 wide characters.
    d.width = d.width + list.getFontMetrics(list.getFont()).stringWidth("WWWWWWWWWWWW") * 2;
    pane.setPreferredSize(d);

    DeleteAction deleteAction = new DeleteAction(this);
    // Registered with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so Delete triggers the action while
    // focus is anywhere inside this panel, not only on the list.
    registerKeyboardAction(deleteAction, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    JComponent p2 = SwingUtils.createPanelWithButton(pane, 10, new ActionGroup(Arrays.<ActionItem>asList(
        deleteAction,
        new RenameAction(this),
        new AnnotateAction(this),
        new ShowInFolderAction(this),
        new ExtractPerformanceAction(this)
    )));
    add(p2, new LayoutConstraints(0, 1, 1, 1, 1, 1, Anchor.CENTER, Fill.BOTH));

    FormBuilder optionsBuilder = new FormBuilder(2, 10);
    optionsBuilder.addFixed(groupBySession.bindCheckBox(SwingUtil.checkBox("_Group snapshots by session"), (checked) -> {
      // The model flag must change before refreshTree so that the rebuilt rows reflect the new
      // grouping; the root handles follow the same flag.
      model.groupBySession = checked;
      list.refreshTree();
      list.setShowRootHandles(checked);
    }));
    optionsBuilder.addFixed(deobfuscate.bindCheckBox(SwingUtil.checkBox("Configure de_obfuscator before opening a snapshot")));
    add(optionsBuilder.createPanel(), new LayoutConstraints(0, 3, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(5, 0, 3, 0)));
    // Runs last, after the model and the tree exist, so the first view opens with two levels
    // expanded.
    list.expandTwoLevels();
  }

  final boolean openSelected() {
    // Only a single selected entry counts; a group row, or anything else that does not give one
    // SnapshotEntry, makes the method return false.
    SnapshotEntry entry = getSelectedSnapshot();
    if (entry != null) {
      openFile(entry.file);
      return true;
    }
    return false;
  }

  final void openFile(File file) {
    ActionDialog dialog = SwingUtil.getAncestor(ActionDialog.class, list);
    if (dialog == null) Asserts.fail();
    // Result code 0 is set on the enclosing ActionDialog only from the callback, after the open
    // action reports back.
    OpenSnapshotAction.openSnapshotWithCallback(file, () -> dialog.setResultCode(0));
  }

  /**
   * Scans the snapshot directories again and shows what they hold now.
   */
  final void refresh() {
    SnapshotManager.getInstance().scan();
    list.refreshTree();
  }

  public final JComponent getComponent() {
    return list;
  }

  @Nullable
  public final SnapshotEntry getSelectedSnapshot() {
    // Returns null when the single selected value is a group row or is absent.
    Object selected = list.getSingleSelected();
    if (selected instanceof SnapshotEntry) {
      return ((SnapshotEntry) selected);
    }
    return null;
  }

  @Nonnull
  final SnapshotEntry[] getSelectedSnapshots() {
    ArrayList<? extends SnapshotNode> selected = list.getSelectedValues();
    // The set drops duplicates when a group and one of its own entries are both selected; the
    // result order follows the HashSet, not the table.
    Set<SnapshotEntry> set = new HashSet<SnapshotEntry>(selected.size());
    for (SnapshotNode node : selected) {
      if (node instanceof SnapshotEntry) {
        set.add((SnapshotEntry)node);
      } else if (node instanceof SnapshotKey) {
        // A group row stands for all of its entries, taken from the model's children for that
        // group.
        for (SnapshotNode child : (SnapshotNode[]) model.getChildren(node)) {
          set.add((SnapshotEntry) child);
        }
      } else {
        throw new UnexpectedValueException(node);
      }
    }
    return set.toArray(new SnapshotEntry[0]);
  }

  @Nullable
  public static File renameSnapshot(@Nonnull File file) {
    RenameDialog dialog = new RenameDialog();
    String fullName = file.getName();
    // Splits at the last dot so only the final extension is kept: "heap.snapshot.gz" gives the
    // name "heap.snapshot" and the extension ".gz". With no dot, the whole name is editable and
    // the extension is empty.
    int dotIndex = fullName.lastIndexOf('.');
    final String name;
    final String ext;
    if (dotIndex != -1) {
      name = fullName.substring(0, dotIndex);
      ext = fullName.substring(dotIndex);
    } else {
      name = fullName;
      ext = "";
    }
    dialog.fileNameField.setText(name);
    // The user edits only the base name; the original extension is appended again when building
    // the new file in the same directory.
    if (dialog.prompt("Rename Snapshot File").isConfirmed()) {
      String newName = dialog.fileNameField.getText();
      File newFile = new File(file.getParent(), newName + ext);
      // If the main rename fails, CleanupException is thrown and nothing else is touched. The
      // index and idom side files are renamed afterwards only when present, and their results are
      // not checked.
      if (!file.renameTo(newFile)) throw new CleanupException("Rename failed");
      File index = SnapshotDatabase.getIndexFile(file);
      if (index.isFile()) {
        index.renameTo(SnapshotDatabase.getIndexFile(newFile));
      }
      File idomFile = DominatorRunner.idomFileFor(file);
      if (idomFile.isFile()) {
        //noinspection ResultOfMethodCallIgnored
        idomFile.renameTo(DominatorRunner.idomFileFor(newFile));
      }
      // Tells the snapshot manager about the rename; null is returned only when the dialog is not
      // confirmed.
      com.alvero.snapshot.SnapshotManager.getInstance().renameRecent(file, newFile);
      return newFile;
    }
    return null;
  }
}
