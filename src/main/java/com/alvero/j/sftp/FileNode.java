/*
 * Builds an in-memory tree of local files in which each node is either a directory holding
 * children by name or a leaf wrapping one file. A node built from a directory fills itself
 * recursively, with addDirectory and addFiles calling back into this constructor for each entry.
 * The child method creates empty named directory nodes, so callers can lay out virtual paths and
 * then attach real files under them. Leaves report their length and open a stream.
 */
package com.alvero.j.sftp;

import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;

public class FileNode {

  final String name;
  final @Nullable File file;
  final @Nullable HashMap<String, FileNode> children;

  public FileNode(final @NotNull File file) {
    this.name = file.getName();
    if (file.isDirectory()) {
      this.children = new HashMap<>();
      this.file = null;
      this.addDirectory(file);
    } else {
      this.children = null;
      this.file = file;
    }
  }

  public FileNode(final @NotNull String name) {
    this.name = name;
    this.children = new HashMap<>();
    this.file = null;
  }

  public @NotNull FileNode child(final @NotNull String childName) {
    if (this.children == null) {
      Asserts.fail();
    }
    FileNode child = this.children.get(childName);
    if (child == null) {
      // A missing name gets an empty directory node, so repeated calls with the same name return
      // the same node.
      this.children.put(childName, child = new FileNode(childName));
    }
    return child;
  }

  public void addFiles(final @NotNull File... files) {
    if (this.children == null) Asserts.fail();
    for (final File f : files) {
      FileNode child = this.children.get(f.getName());
      // an existing directory node is kept, anything else is replaced
      if (child == null || !child.isDirectory()) {
        this.children.put(f.getName(), new FileNode(f));
      }
    }
  }

  public void addDirectory(final @NotNull File dir) {
    // listFiles returns null when the path cannot be listed, which leaves this node with no
    // children.
    final File[] allFiles = dir.listFiles();
    if (allFiles != null) {
      this.addFiles(allFiles);
    }
  }

  public boolean isDirectory() {
    return this.children != null;
  }

  public Collection<FileNode> getChildren() {
    if (this.children == null) Asserts.fail();
    return this.children.values();
  }

  public long getLength() {
    // Directory nodes report zero length.
    return this.file != null ? this.file.length() : 0l;
  }

  public @NotNull InputStream openStream() throws FileNotFoundException {
    if (this.file == null) Asserts.fail();
    return new FileInputStream(this.file);
  }
}
