/*
 * Keeps the known repository descriptors in most-recently-used order and persists them as JSON
 * through Workspace component saving. Gson with runtime type adapters writes and reads a "_type"
 * field, so the right Repository and ServerConfig subclasses come back on load. readText fills the
 * list from saved text, getDescription produces that text, and save writes it whenever the order
 * or contents change. Opening and closing a repository creates or disposes a LogSourceModel
 * handle, tracks it in a synchronized list, reorders the descriptors, saves and then notifies
 * listeners. deactivate closes every handle still open.
 */
package com.alvero.youmonitor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvero.settings.Described;
import com.alvero.settings.FileRegistry;
import com.alvero.settings.Workspace;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.json.RuntimeTypeAdapterFactory;
import com.alvero.youmonitor.log.LogSourceModel;
import com.alvero.youmonitor.repository.JenkinsServer;
import com.alvero.youmonitor.repository.LocalPackage;
import com.alvero.youmonitor.repository.PlainServer;
import com.alvero.youmonitor.repository.Repository;
import com.alvero.youmonitor.repository.ServerConfig;
import com.alvero.youmonitor.repository.ServerRepository;
import com.alvero.youmonitor.repository.TeamCityServer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class RepositoryManager implements FileRegistry, Described
{
  private static final String NAME = "repositories";

  public static @NotNull RepositoryManager getInstance() {
    return Workspace.current().requireComponent(RepositoryManager.class);
  }

  private final @NotNull ArrayList<RepositoryListener> listeners = new ArrayList<>();
  /**
   * This list is changed only inside synchronized blocks. deactivate iterates over an array copy
   * because closeRepository removes entries from it.
   */
  private final @NotNull ArrayList<LogSourceModel> handles = new ArrayList<>();
  private final @NotNull Gson gson;
  private @NotNull final ArrayList<Repository> repositoryDescriptors = new ArrayList<>();

  public RepositoryManager() {
    // Each Repository subclass is tagged with the named value in its "_type" field, which is how
    // readText knows which class to build.
    RuntimeTypeAdapterFactory<Repository> typeFactory = RuntimeTypeAdapterFactory.of(Repository.class, "_type")
        .registerSubtype(ServerRepository.class, "remote")
        .registerSubtype(LocalPackage.class, "local");

    RuntimeTypeAdapterFactory<ServerConfig> factory = RuntimeTypeAdapterFactory.of(ServerConfig.class, "_type")
        .registerSubtype(PlainServer.class, "standalone")
        .registerSubtype(TeamCityServer.class, "teamCity")
        .registerSubtype(JenkinsServer.class, "jenkins");

    gson = new GsonBuilder()
        .setPrettyPrinting()
        .registerTypeAdapterFactory(typeFactory)
        .registerTypeAdapterFactory(factory)
        .create();
  }

  @Override
  public @NotNull String getName() {
    return NAME;
  }

  @Override
  public @NotNull String getFileExtension() {
    return ".json";
  }

  /**
   * Most recently used first.
   */
  public @NotNull List<? extends Repository> getRepositoryDescriptors() {
    return repositoryDescriptors;
  }

  /**
   * Most recently used first.
   */
  public @NotNull List<? extends Repository> getAllRepositories() {
    // Returns the same list as getRepositoryDescriptors.
    return getRepositoryDescriptors();
  }

  /**
   * Nothing happens unless an equal descriptor is already stored. In that case the first equal
   * entry is removed and the argument itself goes to index 0, replacing the stored instance.
   */
  private void moveToFront(@NotNull Repository descriptor) {
    if (findRepository(descriptor) != null) {
      repositoryDescriptors.remove(descriptor);
      repositoryDescriptors.add(0, descriptor);
    }
  }

  public void addListener(@NotNull RepositoryListener l) {
    // Registering the same listener twice is rejected.
    if (listeners.contains(l))
      Asserts.fail();
    listeners.add(l);
  }

  public void removeListener(@NotNull RepositoryListener l) {
    listeners.remove(l);
  }

  private void notifyAdded(@NotNull Repository descriptor) {
    for (RepositoryListener l : listeners)
      l.onRepositoryAdded(descriptor);
  }

  private void notifyRemoved(@NotNull Repository descriptor) {
    for (RepositoryListener l : listeners)
      l.onRepositoryRemoved(descriptor);
  }

  private void notifyOpened(@NotNull LogSourceModel handle) {
    for (RepositoryListener l : listeners)
      l.onHandleOpened(handle);
  }

  private void notifyClosed(@NotNull LogSourceModel handle) {
    for (RepositoryListener l : listeners)
      l.onHandleClosed(handle);
  }

  /**
   * The descriptor is moved to the front only if already known, but save runs either way. The
   * handle is registered before listeners hear about it.
   */
  public final @NotNull LogSourceModel openRepository(@NotNull Repository descriptor, boolean combinedMode) {
    LogSourceModel handle = new LogSourceModel(descriptor, combinedMode);

    moveToFront(descriptor);
    save();

    synchronized (handles) {
      handles.add(handle);
    }

    notifyOpened(handle);
    return handle;
  }

  /**
   * The handle is disposed before removal and notification, so listeners receive an
   * already-disposed handle.
   */
  public final void closeRepository(@NotNull LogSourceModel handle) {
    Repository descriptor = handle.getDescriptor();

    moveToFront(descriptor);
    save();

    handle.dispose();
    synchronized (handles) {
      handles.remove(handle);
    }

    notifyClosed(handle);
  }

  /**
   * Unlike moveToFront, this inserts the descriptor even if it was absent, and it always fires
   * onRepositoryAdded, even for a descriptor that was already listed.
   */
  public void selectRepository(@NotNull Repository descriptor) {
    repositoryDescriptors.remove(descriptor);
    repositoryDescriptors.add(0, descriptor);
    save();

    notifyAdded(descriptor);
  }

  public void removeRepository(@NotNull Repository descriptor) {
    Repository original = findRepository(descriptor);
    if (original != null) {
      repositoryDescriptors.remove(original);
      save();
      notifyRemoved(original);
    }
  }

  /**
   * The scan runs from the end, so with equal duplicates the last one wins. It returns the stored
   * instance, which may be a different object from the argument, or null if none matches.
   */
  public @Nullable Repository findRepository(@NotNull Repository descriptor) {
    for (int i = repositoryDescriptors.size() - 1; i >= 0; i--) {
      Repository each = repositoryDescriptors.get(i);
      if (descriptor.equals(each)) {
        return each;
      }
    }

    return null;
  }

  /**
   * Empty text, any parse failure and a null parse result all leave the list unchanged. Loaded
   * entries are appended after existing ones in file order, but only when attachDescriptor returns
   * true.
   */
  @Override
  public void readText(@NotNull String data) {
    if (data.isEmpty())
      return;
    Repository[] loaded;
    try {
      loaded = gson.fromJson(data, Repository[].class);
    } catch (Throwable e) {
      loaded = null;
    }

    if (loaded == null)
      return;

    for (Repository descriptor : loaded) {
      if (descriptor.attachDescriptor()) {
        repositoryDescriptors.add(descriptor);
      }
    }
  }

  @Override
  public @NotNull String getDescription() {
    // Serializes the whole list in its current order, which is the text readText later parses.
    return gson.toJson(repositoryDescriptors);
  }

  @Override
  public void deactivate() {
    for (LogSourceModel e : handles.toArray(new LogSourceModel[0])) {
      closeRepository(e);
    }
  }

  /**
   * Any failure from the workspace is rethrown as a CleanupException, so callers such as
   * openRepository stop before registering the handle.
   */
  public final void save() {
    try {
      Workspace.current().saveComponent(this);
    } catch (Exception e) {
      throw new CleanupException("Cannot write repository settings", e);
    }
  }
}
