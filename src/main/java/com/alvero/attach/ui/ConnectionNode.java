/*
 * Represents one monitored connection as a row of the attach tree table, with its discovered
 * processes as children. A subclass supplies the title, icon, display name, refresher, connect and
 * reload logic. The refresher fills connections, sets loaded or connectionError, and calls
 * fireRefresh through the listener it installs. paint and getChildren read that state, so the node
 * shows an error, a connecting placeholder, an empty or all-hidden notice, or one ProcessNode per
 * visible process. Edit and remove act only when getConnection returns settings, and each ends by
 * asking the owning AppsPanel to refresh.
 */
package com.alvero.attach.ui;

import com.alvero.actions.HelpAction;
import com.alvero.attach.ProcessInfo2;
import com.alvero.j.command.HostSettings;
import com.alvero.snapshot.RemoteHostStore;
import com.alvero.ui.HelpTopic;
import com.alvero.ui.StyledColor;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.WrapLabel;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.binding.UiContext;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.TreeTable;
import com.alvero.util.Asserts;
import com.alvero.util.Dialogs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

public abstract class ConnectionNode extends AttachNode {
   final private AppsPanel parentNode;
   /**
    * Processes last reported for this connection; paint reads them for the count label and
    * getChildren for the ProcessNode rows.
    */
   protected List<ProcessInfo2> connections = new ArrayList<ProcessInfo2>();
   /**
    * When non-null this takes priority over everything else: getChildren shows only an ErrorNode
    * and paint omits the count.
    */
   protected Throwable connectionError;
   /**
    * Stays false until the first load completes; until then getChildren shows a "Connecting..."
    * placeholder.
    */
   protected boolean loaded = false;
   /**
    * Installed by ConnectionRefresher.setRefreshListener and run by fireRefresh; while it is null,
    * fireRefresh does nothing.
    */
   Runnable refreshListener;

   protected ConnectionNode(@NotNull AppsPanel parentNode) {
      this.parentNode = parentNode;
   }

   protected abstract String getTitle();

   protected abstract Icon getIcon();

   @NotNull
   public abstract String getDisplayName();

   @Override
   public final int compareNodes(@NotNull AttachNode other) {
      // Ordering is defined only among connection nodes, so any other node type fails the
      // assertion; names are then compared ignoring case.
      if (!(other instanceof ConnectionNode)) Asserts.fail();
      return getDisplayName().compareToIgnoreCase(((ConnectionNode) other).getDisplayName());
   }

   @NotNull
   public abstract ConnectionRefresher getRefresher();

   public abstract void connect(ProcessInfo2 process, String jfrEvents);

   /**
    * The dialog runs later on the Swing event thread, so this may be called from a background
    * attach thread. details is concatenated straight after the fixed message with no separator.
    * Button index 0 is Help, which opens helpTopic; Close or dismissing the dialog does nothing
    * more.
    */
   public static void showAttachFailure(@NotNull String details, @NotNull HelpTopic helpTopic) {
      SwingUtilities.invokeLater(() -> {
         if (Dialogs.showComponentDialog(new WrapLabel("This process has been started without the profiler agent,\nand the attempt to attach the agent to the process has failed"
                 + details + "\n\nTo profile this application, start it with the profiler. Press 'Help' for instruction."),
                 "Acme Inspector 2019.1-b117", new String[]{"Help", "Close"}, 0, Dialogs.errorIcon(),
                 null, true) == 0) {
            HelpAction.openHelp(helpTopic);
         }
      });
   }

   /**
    * When hiding is on, only processes that pass the table's HideDevToolsFilter are counted.
    * Example: 5 processes with 2 hidden gives "(3 out of 5)"; with none hidden, or with hiding
    * off, it gives "(5)". The table model must be a ProcessTableModel.
    */
   @NotNull
   public String countLabel(@NotNull TreeTable<? extends AttachNode> table, @NotNull Collection<ProcessInfo2> connections) {
      FilteredTreeModel model1 = table.getDataModel();
      if (!(model1 instanceof ProcessTableModel)) Asserts.fail();

      HideDevToolsFilter filter = ((ProcessTableModel) model1).getRootNode();

      if (!filter.getHideDevTools()) {
         return "(" + connections.size() + ")";
      } else {
         int count = 0;
         for (ProcessInfo2 pi : connections) {
            if (filter.shouldShow(pi)) {
               ++count;
            }
         }
         if (count == connections.size()) {
            return "(" + count + ")";
         } else {
            return "(" + count + " out of " + connections.size() + ")";
         }
      }
   }

   @Override
   public void paint(@NotNull final CellRenderState<? extends AttachNode> flavor, @NotNull RichLabel label) {
      label.addIcon(getIcon());
      label.addSpacing(Spacing.small);
      label.addTitle(getDisplayName());
      label.addSpacing(Spacing.small);
      // The count is shown only after a successful load, because before that connections is empty
      // or stale.
      if (loaded && connectionError == null) label.addLabel(countLabel(flavor.table, connections), StyledColor.HINT);
      // Hands getTitle to the render state as its payload, separate from the display name drawn in
      // the label.
      flavor.payload = getTitle();
   }

   @NotNull
   @Override
   public AttachNode[] getChildren(@NotNull ProcessTableModel model) {
      // Checks run in priority order: error, not yet loaded, no processes, then filtered
      // processes. Each fallback yields a single placeholder child, so the node never appears
      // childless.
      if (connectionError != null) {
         return new AttachNode[]{new ErrorNode(connectionError, this)};
      } else if (!loaded) {
         return new AttachNode[]{new PathNode("Connecting...", this)};
      } else if (connections.isEmpty()) {
         return new AttachNode[]{new PathNode("No applications found", this)};
      } else {
         AttachNode[] nodes = connections.stream().filter(model.getRootNode()::shouldShow)
                 .map((info) -> { return new ProcessNode(info, this); }).toArray((size) -> { return new AttachNode[size]; });
         // If processes exist but the filter hides every one, a notice row replaces the empty
         // array.
         return nodes.length == 0 ? new AttachNode[]{new PathNode("All applications are hidden", this)} : nodes;
      }
   }

   @Override
   public void addActions(@NotNull ActionGroup<UiContext> menu) {
      menu.addAction(new EditConnectionAction(this));
      menu.addAction(new RemoveAction(this));
   }

   /**
    * Base nodes have no stored settings, which disables editing and removal; subclasses backed by
    * HostSettings return them here.
    */
   @Nullable
   public HostSettings getConnection() {
      return null;
   }

   @NotNull
   @Override
   public String getPath() {
      // The path is the connection's instance id as text, or an empty string for nodes without
      // settings.
      HostSettings connection = getConnection();
      return connection == null ? "" : Integer.toString(connection.getInstanceId());
   }

   @Override
   public void rename(String name) {
   }

   @Override
   public void onAttach(@NotNull TreeTable<AttachNode> control) {
      // Attaching this node opens the edit dialog.
      editConnection();
   }

   /**
    * Opens a ConnectionDialog on the stored settings with the name field focused. Only a confirmed
    * dialog triggers the parent panel refresh, which redisplays the edited connection.
    */
   public void editConnection() {
      HostSettings connection = getConnection();
      if (connection != null) {
         ConnectionDialog prompt = new ConnectionDialog(connection, null);
         prompt.focusConnectionName();
         if (prompt.prompt("Edit Connection").isConfirmed()) {
            this.parentNode.refresh();
         }

      }
   }

   @Override
   public void onExpand(@NotNull TreeTable<AttachNode> control) {
      // Expanding this node goes through the removal confirmation.
      removeConnection();
   }

   public void removeConnection() {
      HostSettings connection = getConnection();
      if (connection != null) {
         // Removal happens only when the first button, Remove, is chosen. The host is dropped from
         // RemoteHostStore before the panel refresh, so the refresh no longer lists it.
         if (Dialogs.showChoiceDialog("Remove \"" + connection.getName() + "\" from \"" + "Monitor Applications" + "\" table?", "Acme Inspector 2019.1-b117", new String[]{"Remove", "Cancel"}, 0, Dialogs.questionIcon()) == 0) {
            RemoteHostStore.instance().removeHost(connection);
            this.parentNode.refresh();
         }

      }
   }

   public abstract void reload();

   public void fireRefresh() {
      if (refreshListener != null) {
         refreshListener.run();
      }
   }

   @Override
   public void onDetach(@NotNull TreeTable control) {
      super.onDetach(control);
   }

   @Override
   public int compareTo(@NotNull Object other) {
      // The cast to AttachNode means a non-node argument throws ClassCastException before
      // compareNodes runs.
      return compareNodes((AttachNode) other);
   }
}
