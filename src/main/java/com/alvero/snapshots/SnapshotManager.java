/*
 * Keeps a set of canonical directories and the snapshot entries found in them, and starts a
 * background scan on a daemon thread when a directory is added or the component is activated. scan
 * copies the directory set under its lock, lists each directory, reuses cached entries whose file
 * is unchanged and reads the rest. It then swaps in a new unmodifiable list, so readers of
 * getSnapshots see either the old list or the new one. The directory set is saved and loaded as
 * directory elements with a path attribute.
 */
package com.alvero.snapshots;

import com.alvero.settings.Workspace;
import com.alvero.settings.XmlElementStorable;
import com.alvero.settings.XmlStorable;
import com.alvero.ui.SnapshotDir;
import com.alvero.util.FileUtils2;
import com.alvero.util.Log;
import com.alvero.util.XmlElements;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The workspace's collection of snapshot directories (the snapshot directory setting, the
 * directories agents wrote to, those of opened files) and of the snapshot files found in them.
 * The directories are stored in the config directory; the files are found again by scan.
 */
public final class SnapshotManager implements XmlStorable, XmlElementStorable {
  /**
   * Guarded by its own lock, separate from the instance lock that scan holds, so directories can
   * be added while a scan runs.
   */
  private final LinkedHashSet<File> directories = new LinkedHashSet<>();
  /** by file, in the order found; replaced as a whole by each scan */
  private volatile List<SnapshotEntry> snapshots = Collections.emptyList();
  /**
   * Cache from each file to the entry read last time; it is touched only inside synchronized
   * methods.
   */
  private final LinkedHashMap<File, SnapshotEntry> known = new LinkedHashMap<>();

  public static SnapshotManager getInstance() {
    return Workspace.current().requireComponent(SnapshotManager.class);
  }

  @Override
  public String getName() {
    return "snapshot-directories";
  }

  public void addDirectory(File dir) {
    // Canonical paths stop one directory from being added twice under different spellings.
    File canonical = new File(FileUtils2.canonicalPath(dir));
    boolean added;
    synchronized (directories) {
      added = directories.add(canonical);
    }
    // A scan starts only when the set actually grew.
    if (added) {
      rescanInBackground();
    }
  }

  public void addDirectoryOf(File file) {
    File dir = file.getAbsoluteFile().getParentFile();
    if (dir != null) {
      addDirectory(dir);
    }
  }

  /** Lists the snapshot files of every known directory again; unchanged files are not re-read. */
  public synchronized void scan() {
    List<File> dirs;
    synchronized (directories) {
      // The copy lets the slow file listing run without holding the directories lock.
      dirs = new ArrayList<>(directories);
    }
    ArrayList<SnapshotEntry> found = new ArrayList<>();
    LinkedHashMap<File, SnapshotEntry> seen = new LinkedHashMap<>();
    for (File dir : dirs) {
      File[] files = dir.listFiles();
      // listFiles returns null for a missing or unreadable directory, which is then skipped.
      if (files == null) {
        continue;
      }
      for (File file : files) {
        // seen keeps a file listed twice from being added twice.
        if (!file.isFile() || !FileUtils2.isSnapshotOrHeapDumpFile(file) || seen.containsKey(file)) {
          continue;
        }
        SnapshotEntry entry = known.get(file);
        // A cached entry is reused only while its file's modification time is unchanged.
        if (entry == null || !entry.isCurrent()) {
          try {
            entry = SnapshotEntry.read(file);
          } catch (Exception e) {
            // A file that fails to read stays out of both the list and the cache, so the next scan
            // tries it again.
            Log.info("snapshot skipped: " + file + ": " + e);
            continue;
          }
        }
        seen.put(file, entry);
        found.add(entry);
      }
    }
    // Replacing the cache with seen drops entries for files that are no longer present.
    known.clear();
    known.putAll(seen);
    // One volatile write publishes the whole new list.
    snapshots = Collections.unmodifiableList(found);
  }

  public void rescanInBackground() {
    // Each call starts its own thread; because scan is synchronized, overlapping scans run one
    // after another.
    Thread t = new Thread(this::scan, "YJP-Snapshot-Scanner");
    // A daemon thread, so a running scan does not keep the JVM alive.
    t.setDaemon(true);
    t.start();
  }

  /** The files found by the last scan. */
  public List<SnapshotEntry> getSnapshots() {
    return snapshots;
  }

  /** The file changed (e.g. its annotation): it is read again by the next scan. */
  public synchronized void invalidate(File file) {
    // Only the cache entry is dropped; the list from the last scan keeps the old entry until the
    // next scan.
    known.remove(file);
  }

  /**
   * Deletes the snapshot files of a session, e.g. when the UI cannot connect to the session it was
   * started for.
   */
  public void deleteForId(long sessionId) {
    // The first scan makes sure newly written files are seen, and the second removes the deleted
    // ones from the list.
    scan();
    // The loop reads the field once, so it keeps iterating the list it started with even if a
    // background scan replaces it.
    for (SnapshotEntry entry : snapshots) {
      if (entry.info.sessionId == sessionId) {
        FileUtils2.deleteFile(entry.file);
      }
    }
    scan();
  }

  /** The known directories' paths; with existingOnly, those that are directories now. */
  public String[] getDirectories(boolean existingOnly) {
    ArrayList<String> result = new ArrayList<>();
    synchronized (directories) {
      for (File dir : directories) {
        if (!existingOnly || dir.isDirectory()) {
          result.add(dir.getPath());
        }
      }
    }
    return result.toArray(new String[0]);
  }

  /** The default snapshot directory is always one of the known ones. */
  @Override
  public void activate() {
    // addDirectory scans only if the default directory is new; this rescan also covers directories
    // loaded by readXml, which starts no scan.
    addDirectory(SnapshotDir.getSnapshotDir());
    rescanInBackground();
  }

  @Override
  public void readXml(Element element, boolean defaults) {
    synchronized (directories) {
      for (Element child : new XmlElements(element)) {
        String path = child.getAttribute("path");
        // getAttribute gives "" for a missing path attribute, so such elements are skipped.
        if (!path.isEmpty()) {
          // Paths from XML are added as stored, without canonicalizing.
          directories.add(new File(path));
        }
      }
    }
  }

  @Override
  public void writeElement(Element element) {
    synchronized (directories) {
      for (File dir : directories) {
        // The element is created from the target's own document so it can be appended to it.
        Element child = element.getOwnerDocument().createElement("directory");
        child.setAttribute("path", dir.getPath());
        element.appendChild(child);
      }
    }
  }
}
