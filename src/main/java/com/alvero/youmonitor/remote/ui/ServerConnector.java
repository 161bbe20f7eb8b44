/*
 * Wizard state shared by the pages: the chosen repository type, the server config whose listing
 * last succeeded, and the repositories that listing returned. loadRepositories fetches the list
 * while a progress dialog is shown, and it stores servers and repository only when the dialog does
 * not report cancellation. notifyListener passes a picked Repository to the constructor's
 * listener, deferred to the Swing event dispatch thread.
 */
package com.alvero.youmonitor.remote.ui;

import com.alvero.ui.ProgressDialog;
import com.alvero.ui.SwingUtils;
import com.alvero.util.Asserts;
import com.alvero.util.Log;
import com.alvero.util.ObjectRef;
import com.alvero.youmonitor.repository.Repository;
import com.alvero.youmonitor.repository.ServerConfig;
import com.alvero.youmonitor.repository2.RepositoryController;


import java.util.ArrayList;
import java.util.function.Consumer;

public class ServerConnector {
  RepositoryType serverType;
  ServerConfig repository;
  com.alvero.youmonitor.repository.model.Repository[] servers;
  private final Consumer<Repository> listener;

  public ServerConnector(Consumer<Repository> listener) {
    if (listener == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.listener = listener;
  }

  public void notifyListener(Repository repository) {
    if (repository == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    SwingUtils.runLaterOnEdt(() -> listener.accept(repository));
  }

  public String loadRepositories(ServerConfig config) {
    if (config == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    ObjectRef<ArrayList<com.alvero.youmonitor.repository.model.Repository>> ref = new ObjectRef<>();
    // The callback cannot assign a local variable, so the fetched list is handed out through ref.
    // The progress bar is indeterminate because the callback reports no intermediate progress.
    ProgressDialog dialog = new ProgressDialog("Connecting to Repository Sharing Service...", 1, t -> {
      t.setIndeterminate(true);
      RepositoryController client = new RepositoryController(config, "");
      Log.info(client.toString());
      ArrayList l = client.listRepositories().repositories;
      if (l == null) {
        Asserts.fail();
      }
      ref.setValue(l);
    });
    // A result of -1 means the user cancelled, and servers and repository then keep their earlier
    // values.
    int code = dialog.result();
    if (code == -1) return "CANCELLED_BY_USER";
    // The list is copied into an array, so later changes to the list do not reach servers.
    servers = ref.requireValue().toArray(new com.alvero.youmonitor.repository.model.Repository[0]);
    this.repository = config;
    return null;
  }
}
