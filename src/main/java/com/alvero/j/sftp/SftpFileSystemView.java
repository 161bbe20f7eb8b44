/*
 * Adapts an SFTP session to Swing's FileSystemView so a chooser can browse a remote host.
 * Directory listings and per-path SftpATTRS are cached in two maps guarded by this object's lock.
 * A listing also fills the attribute cache for each child, so later isDirectory, exists or length
 * calls on those children need no extra server call. Files it creates are SftpFile instances that
 * point back at this view, and closing the view closes the session.
 */
package com.alvero.j.sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;
import com.alvero.util.CleanupException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

public class SftpFileSystemView extends FileSystemView implements Closeable {

  private final SftpSession session;

  /**
   * Maps a path to its stat result, including null for paths that could not be stat'd. That is why
   * lookups test containsKey rather than checking get for null.
   */
  private final HashMap<String, SftpATTRS> attributeCache = new HashMap<String, SftpATTRS>();

  private final HashMap<String, File[]> fileCache = new HashMap<String, File[]>();

  /**
   * Set only by setDefaultDirectory, and only after the path stats successfully. Null means fall
   * back to the home directory.
   */
  private String defaultDirectory;

  public SftpFileSystemView(@NotNull ConnectionParams params, @NotNull ConnectionParams config) {
    super();
    this.session = new SftpSession(params, config);
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    // Calling close from finalize releases the session if its owner never closed it.
    close();
  }

  @Override
  public void close() {
    session.close();
  }

  @Nullable
  synchronized SftpATTRS attributesOf(@NotNull File file) {
    final String path = PathUtils.normalizedPath(file);
    return attributesOf(path);
  }

  @Nullable
  private synchronized SftpATTRS attributesOf(@NotNull String path) {
    if (path.contains("/./") || path.contains("/../") || path.endsWith("/.") || path.endsWith("/..") || path.startsWith("./") || path
      .startsWith("../")) {
      // paths with "." or ".." segments are not resolved
      return null;
    } else if (attributeCache.containsKey(path)) {
      return attributeCache.get(path);
    }

    // A path is sent to the server at most once per view unless the call throws. The result, null
    // included, stays cached, and invalidateCache does not clear it.
    SftpATTRS stat;
    try {
      stat = session.stat(path);
    } catch (SshException e) {
      // The checked SshException is rethrown unchecked, because this is reached from File
      // overrides such as exists() that declare no checked exceptions.
      throw new CleanupException(e.getMessage(), e);
    }
    final SftpATTRS attributes = stat;
    attributeCache.put(path, attributes);
    return attributes;
  }

  final boolean isDirectoryEntry(@NotNull File file) {
    SftpATTRS attributes = attributesOf(file);
    return (attributes != null) && attributes.isDir();
  }

  /**
   * Drops only the cached listing of that directory. Attributes already cached for its children
   * stay.
   */
  public synchronized void invalidateCache(@Nullable File file) {
    if (file != null) {
      fileCache.remove(PathUtils.normalizedPath(file));
    }
  }

  @Override
  public synchronized File[] getFiles(File path, boolean filesOnly) {
    final String fullPath = PathUtils.normalizedPath(path);

    File[] cachedFiles = fileCache.get(fullPath);
    if (cachedFiles != null) {
      return cachedFiles;
    }

    final ArrayList<File> files = new ArrayList<File>();
    List<? extends ChannelSftp.LsEntry> entries;
    try {
      entries = session.list(fullPath);
    } catch (SshException e) {
      throw new RuntimeException(e.getMessage(), e.getCause());
    }

    // A listing that failed on the server comes back null. The empty result is not cached, so the
    // next call asks the server again.
    if (entries == null) {
      return new File[0];
    }
    for (ChannelSftp.LsEntry entry: entries) {
      final String name = entry.getFilename();
      if (name.equals(".") || name.equals("..")) {
        continue;
      }
      final SftpFile file = new SftpFile(this, PathUtils.resolve(path, name));
      files.add(file);
      // Seeds the attribute cache from the listing so children need no separate stat. The key is
      // the child's path as PathUtils.resolve built it.
      attributeCache.put(file.path, entry.getAttrs());
    }

    File[] out = files.toArray(new File[0]);
    fileCache.put(fullPath, out);
    return out;
  }

  @Override
  public boolean isRoot(@Nullable File file) {
    return ((file != null) && file.getAbsolutePath().equals("/"));
  }

  @Override
  public Boolean isTraversable(File file) {
    return isDirectoryEntry(file);
  }

  @Override
  public String getSystemDisplayName(File file) {
    return file.getName();
  }

  @Override
  public boolean isParent(@Nullable File parent, @Nullable File potentialChild) {
    if ((parent == null) || (potentialChild == null)) {
      return false;
    }
    return parent.equals(potentialChild.getParentFile());
  }

  @Override
  public File getChild(File parent, String child) {
    return createFileObject(parent, child);
  }

  @Override
  public File createFileObject(File dir, String filename) {
    return new SftpFile(this, PathUtils.resolve(dir, filename));
  }

  @Override
  public File createFileObject(String path) {
    return new SftpFile(this, path);
  }

  @Override
  public File[] getRoots() {
    return new File[] {
      new SftpFile(this, "/")
    };
  }

  @Override
  @Nullable
  public File getHomeDirectory() {
    String path;
    try {
      // The server is asked on every call; nothing here caches the home path.
      path = session.getHome();
    } catch (SshException e) {
      throw new CleanupException(e.getMessage(), e);
    }
    return (path != null) ? new SftpFile(this, path) : null;
  }

  @Override
  public File getDefaultDirectory() {
    return defaultDirectory != null ? new SftpFile(this, defaultDirectory) : getHomeDirectory();
  }

  public void setDefaultDirectory(@NotNull String path) {
    // The default becomes the parent of the normalized path, not the path itself. If PathUtils
    // finds no parent, or the parent cannot be stat'd, the previous default stays.
    final String normalizedPath = PathUtils.parentPath(PathUtils.normalize(path));
    if (normalizedPath == null) {
      return;
    }
    if (attributesOf(normalizedPath) != null) {
      defaultDirectory = normalizedPath;
    }
  }

  @Override
  @Nullable
  public File getParentDirectory(@Nullable File dir) {
    if (dir == null) {
      return null;
    }
    final SftpFile file = new SftpFile(this, PathUtils.normalizedPath(dir));
    return file.getParentFile();
  }

  @Override
  public Icon getSystemIcon(File f) {
    // Icons come from the current look and feel's standard folder and file keys. A path that
    // cannot be stat'd gets the file icon.
    return UIManager.getIcon(isDirectoryEntry(f) ? "FileView.directoryIcon" : "FileView.fileIcon");
  }

  @Override
  @Nullable
  public String getSystemTypeDescription(File file) {
    return null;
  }

  @Override
  public boolean isFileSystem(File file) {
    return true;
  }

  @Override
  public boolean isHiddenFile(File file) {
    return false;
  }

  @Override
  public boolean isFileSystemRoot(File file) {
    return false;
  }

  @Override
  public boolean isDrive(File file) {
    return false;
  }

  @Override
  public boolean isFloppyDrive(File file) {
    return false;
  }

  @Override
  public boolean isComputerNode(File file) {
    return false;
  }

  @Override
  protected File createFileSystemRoot(File file) {
    throw new UnsupportedOperationException();
  }

  @Override
  public File createNewFolder(File file) {
    throw new UnsupportedOperationException();
  }

}
