/*
 * Presents a remote SFTP path as a java.io.File for use with a Swing FileSystemView. The path text
 * is kept as given and never resolved locally, and name and parent come from PathUtils. Existence,
 * type, size and time are looked up through the owning SftpFileSystemView, which caches the remote
 * attributes. Permission queries give fixed answers, and every method that would change or measure
 * the file system throws UnsupportedOperationException.
 */
package com.alvero.j.sftp;

import com.jcraft.jsch.SftpATTRS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.nio.file.Path;

class SftpFile extends File {

  /**
   * Name, parent, ordering, hash and absoluteness all come from this string rather than from the
   * base File's own path handling.
   */
  final String path;

  final SftpFileSystemView view;

  public SftpFile(SftpFileSystemView view, @NotNull String path) {
    super(path);
    this.view = view;
    this.path = path;
  }

  @Override
  @NotNull
  public String getName() {
    return PathUtils.baseName(path);
  }

  @Override
  public @Nullable String getParent() {
    return PathUtils.parentPath(path);
  }

  @Override
  public int compareTo(File other) {
    // Orders by plain string comparison of this stored path with the other file's path as
    // PathUtils.normalizedPath gives it.
    return path.compareTo(PathUtils.normalizedPath(other));
  }

  @Override
  public int hashCode() {
    return path.hashCode();
  }

  @Override
  @NotNull
  public String getPath() {
    return path;
  }

  @Override
  public boolean isAbsolute() {
    // Absolute means a leading slash: "docs/a.txt" is relative and "/docs/a.txt" is absolute.
    return path.startsWith("/");
  }

  @Override
  @NotNull
  public String getAbsolutePath() {
    // No local working directory applies, so the absolute and canonical forms are just the stored
    // path, with no symlink or dot-segment resolution.
    return getPath();
  }

  @Override
  @NotNull
  public String getCanonicalPath() {
    return getPath();
  }

  @Override
  public boolean isDirectory() {
    return view.isDirectoryEntry(this);
  }

  @Override
  public boolean isFile() {
    final SftpATTRS atts = view.attributesOf(this);
    // A path whose attributes cannot be read counts as neither a file nor a directory.
    return (atts != null) && !atts.isDir();
  }

  @Override
  public boolean exists() {
    return (view.attributesOf(this) != null);
  }

  @Override
  public long lastModified() {
    // getMTime returns an int, and multiplying by 1000L widens it to long before the product can
    // overflow, so 5 becomes 5000. Missing attributes give 0, as File does for a nonexistent file.
    final SftpATTRS atts = view.attributesOf(this);
    // SFTP reports seconds
    return (atts != null) ? atts.getMTime() * 1000L : 0;
  }

  @Override
  public long length() {
    final SftpATTRS atts = view.attributesOf(this);
    return (atts != null) ? atts.getSize() : 0;
  }

  @Override
  @Nullable
  public File getParentFile() {
    final String parent = getParent();
    // When PathUtils finds no parent, the result is null, matching File's contract.
    if (parent == null) {
      return null;
    }
    return new SftpFile(view, parent);
  }

  @Override
  @NotNull
  public File getAbsoluteFile() {
    // Already absolute and canonical in this model, so the same instance is returned.
    return this;
  }

  @Override
  @NotNull
  public File getCanonicalFile() {
    return this;
  }

  @Override
  public boolean canRead() {
    return true;
  }

  @Override
  public boolean canExecute() {
    return true;
  }

  @Override
  public boolean canWrite() {
    return false;
  }

  @Override
  public boolean isHidden() {
    return false;
  }

  @Override
  public String[] list() {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean createNewFile() {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean delete() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void deleteOnExit() {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean mkdir() {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean renameTo(File dest) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean setLastModified(long time) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean setReadOnly() {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean setWritable(boolean writable, boolean ownerOnly) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean setReadable(boolean readable, boolean ownerOnly) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean setExecutable(boolean executable, boolean ownerOnly) {
    throw new UnsupportedOperationException();
  }

  @Override
  public long getTotalSpace() {
    throw new UnsupportedOperationException();
  }

  @Override
  public long getFreeSpace() {
    throw new UnsupportedOperationException();
  }

  @Override
  public long getUsableSpace() {
    throw new UnsupportedOperationException();
  }

  @Override
  public Path toPath() {
    throw new UnsupportedOperationException();
  }

}
