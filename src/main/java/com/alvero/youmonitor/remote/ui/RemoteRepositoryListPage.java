/*
 * Lists the repositories a remote server reported and turns the chosen one into a
 * ServerRepository. Each time the page is reached, isSkipped loads ServerConnector.servers into
 * the table model and refreshes the tree. describe takes the single selected row, finds a free
 * local directory for its GUID and writes the repository info there. It then selects the new
 * repository in RepositoryManager and notifies the connector's listener. validate always accepts.
 */
package com.alvero.youmonitor.remote.ui;

import com.alvero.ui.DataMatcher;
import com.alvero.ui.Fill;
import com.alvero.ui.Fonts;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.RichTextBuilder;
import com.alvero.ui.SearchablePanel;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.ui.SwingUtils;
import com.alvero.export.ExportName;
import com.alvero.ui.laf.ColoredBorder;
import com.alvero.ui.laf.LafTheme;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.util.Asserts;
import com.alvero.youmonitor.RepositoryManager;
import com.alvero.youmonitor.log.MasterSync;
import com.alvero.youmonitor.repository.ServerConfig;
import com.alvero.youmonitor.repository.ServerRepository;
import com.alvero.youmonitor.repository2.RepositoryStorage;
import com.alvero.youmonitor.repository.model.Repository;
import org.jetbrains.annotations.NotNull;

import java.awt.Dimension;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class RemoteRepositoryListPage extends DataMatcher<ServerConnector> {

  private final JPanel panel;
  private final TreeTable<Repository> table;
  private final RepositoryTableModel model;

  public RemoteRepositoryListPage() {
    FormBuilder form = new FormBuilder(1);
    form.addFixed(SwingUtils.createCaptionLabel("Repository"));

    model = new RepositoryTableModel(this);
    table = new TreeTable<>(model, null, null, ExportName.EMPTY);
    // Shown as a flat list: no root handles, no row colouring and a hidden header, with the single
    // Name column.
    table.setShowRootHandles(false);
    table.setColoringEnabled(false);
    table.getHeader().setVisible(false);
    TableScrollPane scrollPane = new TableScrollPane(table);
    scrollPane.setBorder(new ColoredBorder(LafTheme.BORDER_COLOR, 1,1,1,1));
    // A zero preferred size stops the row count from setting the page size; the pane takes the
    // space given by the BOTH fill below.
    scrollPane.setPreferredSize(new Dimension(0, 0));
    final RichTextBuilder text = new RichTextBuilder();
    // Muted message set on the pane's searchable content, worded for a server that returned no
    // repositories.
    text.appendStyled("There are no repositories on the server", StyledColor.MUTED);
    SearchablePanel search = scrollPane.getContent();
    search.setFont(Fonts.getDefaultFont());
    search.setRichText(text);

    form.addVertical(scrollPane).setFill(Fill.BOTH).insets.top = Spacing.toPixels(1.0);

    panel = form.createPanel();
  }

  @Override
  @NotNull
  public JComponent getComponent() {
    return panel;
  }

  @Override
  public boolean isSkipped(@NotNull ServerConnector data) {
    // The previous page must already have stored both the server config and its repository list;
    // Asserts.fail guards each.
    if (data.repository == null) Asserts.fail();
    Repository[] servers = data.servers;
    if (servers == null) Asserts.fail();
    model.setRepositories(servers);
    table.refreshTree();
    return false;
  }

  @Override
  public String validate(@NotNull ServerConnector data, boolean onlyLocal) {
    return null;
  }

  @Override
  public String describe(@NotNull ServerConnector data) {
    Repository selection = table.getSingleSelected();
    // With no single selected row, the page stays put and asks for a selection.
    if (selection == null) return "Select repository";

    ServerRepository repository;

    ServerConfig parent = data.repository;
    if (parent == null) Asserts.fail();
    // The free directory is chosen by GUID, and the info is written there before the manager
    // selects the repository or the listener hears of it.
    File directory = MasterSync.findFreeRepositoryDir(selection.getGuid());
    repository = new ServerRepository(directory, selection, parent);
    RepositoryManager manager = RepositoryManager.getInstance();
    RepositoryStorage.writeRepositoryInfo(directory, selection);
    manager.selectRepository(repository);

    data.notifyListener(repository);
    return null;
  }
}
