/*
 * Keeps the open SnapshotDatabase objects and an ordered recent list, tells SnapshotListener
 * objects about opens, closes and changes, and saves the recent list as XML. readXml only stores a
 * copy of the element, which activate parses later. open and close change the open list, then call
 * registerSnapshot to record the file in the recent list. Only the open list is locked; the recent
 * list and the listeners are not.
 */
package com.alvero.snapshot;

import com.alvero.settings.Workspace;
import com.alvero.settings.XmlElementStorable;
import com.alvero.settings.XmlStorable;
import com.alvero.deobfuscator.Target2;
import com.alvero.deobfuscator.DeobfuscatorType;
import com.alvero.util.TempDirs;
import com.alvero.ui.FocusResetter;
import com.alvero.ui.ProgressTracker;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.EdtCheck;
import com.alvero.util.FileUtils2;
import com.alvero.util.MemoryUtil;
import com.alvero.util.XmlElements;

import java.awt.EventQueue;
import java.io.File;
import java.util.ArrayList;

import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class SnapshotManager implements XmlStorable, XmlElementStorable {
  public static @NotNull SnapshotManager getInstance() {
    return Workspace.current().requireComponent(SnapshotManager.class);
  }

  private static final String STATE_KEY = "snapshots2";

  private final com.alvero.snapshots.SnapshotManager settings;

  /**
   * Calls that copy or change this list lock on the list itself.
   */
  private final ArrayList<SnapshotDatabase> openSnapshots = new ArrayList<>();
  /**
   * New entries go at the end and registerSnapshot can move one there, so the last entry is the
   * most recent.
   */
  private final ArrayList<RecentSnapshot> recentSnapshots = new ArrayList<>();
  private final ArrayList<SnapshotListener> listeners = new ArrayList<>();

  /**
   * Copy from readXml, parsed and set to null by activate.
   */
  private Element savedState;

  public SnapshotManager(@NotNull com.alvero.snapshots.SnapshotManager snapshotSettings) {
    settings = snapshotSettings;
  }

  @Override
  public @NotNull String getName() {
    return STATE_KEY;
  }

  /**
   * Restores the recent list from the XML copy kept by readXml. Does nothing while
   * EdtCheck.headless is set. savedState is cleared in finally, so it is parsed at most once, even
   * if parsing throws.
   */
  @Override
  public void activate() {
    if (EdtCheck.headless) {
      return;
    }
    if (savedState == null) {
      return;
    }
    try {
      Element recentElement = XmlElements.findChild(savedState, "recent-snapshots");
      if (recentElement == null) {
        Asserts.fail();
      }
      // Each child describes one file; an exception from one entry skips only that entry.
      for (Element e : new XmlElements(recentElement)) {
        try {
          String path = e.getAttribute("path");
          if (path == null) {
            Asserts.fail();
          }
          File file = new File(path);
          // Files no longer on disk are dropped instead of listed.
          if (!file.isFile()) {
            continue;
          }
          Target2 deob;
          Element deobElement = XmlElements.findChild(e, "deobfuscator");
          // Without this child element an empty Target2 is used; with it, the type id and log file
          // path are read, matching what writeElement writes.
          if (deobElement != null) {
            DeobfuscatorType deobType = DeobfuscatorType.fromId(deobElement.getAttribute("type"));
            File log = new File(deobElement.getAttribute("log-file-path"));
            deob = new Target2(deobType, log);
          } else {
            deob = Target2.createEmpty();
          }
          recentSnapshots.add(new RecentSnapshot(file, deob));
        } catch (Exception e2) {
          // skip broken entry
        }
      }
      // Stale temporary files are cleaned up once the list is read.
      TempDirs.cleanupStaleTempFiles();
    } finally {
      savedState = null;
    }
  }

  @Override
  public void deactivate() {
    // closeAll marks open snapshots finished but leaves them in the open list and sends no
    // onClosed.
    closeAll();
  }

  /**
   * Also prunes entries whose file is gone from the stored list; i steps back after a removal so
   * the next entry is not skipped. With includeOpen false, files open now are left out of the
   * result.
   */
  public RecentSnapshot[] getRecent(boolean includeOpen) {
    ArrayList<RecentSnapshot> result = new ArrayList<>(recentSnapshots.size());
    for (int i = 0; i < recentSnapshots.size(); i++) {
      RecentSnapshot recent = recentSnapshots.get(i);
      if (!recent.isAvailable()) {
        recentSnapshots.remove(i);
        --i;
        continue;
      }
      if (!includeOpen && isOpen(recent.file)) {
        continue;
      }
      result.add(recent);
    }
    return result.toArray(new RecentSnapshot[0]);
  }

  public void renameRecent(@NotNull File oldFile, @NotNull File newFile) {
    for (int i = 0; i < recentSnapshots.size(); i++) {
      RecentSnapshot recent = recentSnapshots.get(i);
      if (FileUtils2.sameCanonicalPath(recent.file, oldFile)) {
        // The old entry's Target2 object is kept; every matching entry is renamed, and listeners
        // are told even when none matched.
        recentSnapshots.set(i, new RecentSnapshot(newFile, recent.deobfuscator));
      }
    }
    notifyChanged();
  }

  public void removeRecent(@NotNull File... files) {
    for (File file : files) {
      // Backward, so a removal does not shift entries still to be checked.
      for (int i = recentSnapshots.size() - 1; i >= 0; --i) {
        if (FileUtils2.sameCanonicalPath(recentSnapshots.get(i).file, file)) {
          recentSnapshots.remove(i);
        }
      }
    }
    notifyChanged();
  }

  public Target2 getDeobfuscator(@NotNull File file) {
    for (RecentSnapshot s : recentSnapshots) {
      if (FileUtils2.sameCanonicalPath(file, s.file)) {
        return s.deobfuscator;
      }
    }
    // Files not in the recent list are looked up in Target2.INSTANCES by canonical path.
    return Target2.INSTANCES.get(FileUtils2.canonicalPath(file));
  }

  public void setDeobfuscator(@NotNull File file, @NotNull Target2 deobfuscator) {
    RecentSnapshot recent = null;
    // Searches newest first; a found entry has its Target2 updated in place through setTarget, so
    // code holding that object sees the change, while a new entry stores the given object itself.
    for (int i = recentSnapshots.size() - 1; i >= 0; i--) {
      RecentSnapshot r = recentSnapshots.get(i);
      if (FileUtils2.sameCanonicalPath(file, r.file)) {
        recent = r;
        break;
      }
    }
    if (recent == null) {
      recent = new RecentSnapshot(file, deobfuscator);
      recentSnapshots.add(recent);
    } else {
      recent.deobfuscator.setTarget(deobfuscator.getType(), deobfuscator.getLogFile());
    }
    notifyChanged();
  }

  /**
   * Also records the file's directory in settings. mostRecent moves the entry to the end; close
   * and writeElement pass false and keep its place.
   */
  private void registerSnapshot(@NotNull SnapshotDatabase snapshot, boolean mostRecent) {
    File file = snapshot.requireSnapshotFile();
    Target2 target = snapshot.getPlatformInfo();
    settings.addDirectoryOf(file);

    // find
    RecentSnapshot recent = null;
    for (int i = recentSnapshots.size() - 1; i >= 0; --i) {
      RecentSnapshot r = recentSnapshots.get(i);
      if (FileUtils2.sameCanonicalPath(file, r.file)) {
        recent = r;
        if (mostRecent) {
          // Moved to the end; the break stops the loop before the shifted indexes matter.
          recentSnapshots.remove(r);
          recentSnapshots.add(r);
        }
        break;
      }
    }
    if (recent == null) {
      recent = new RecentSnapshot(file, target);
      recentSnapshots.add(recent);
    } else {
      recent.deobfuscator.setTarget(target.getType(), target.getLogFile());
    }
    notifyChanged();
  }

  public @NotNull SnapshotDatabase[] getOpenSnapshots() {
    SnapshotDatabase[] result;
    synchronized (openSnapshots) {
      // Copied under the lock so callers can iterate without holding it.
      result = openSnapshots.toArray(new SnapshotDatabase[0]);
    }
    return result;
  }

  public @Nullable SnapshotDatabase findOpen(@NotNull File file) {
    synchronized (openSnapshots) {
      for (SnapshotDatabase s : openSnapshots) {
        if (FileUtils2.sameCanonicalPath(file, s.requireSnapshotFile())) {
          return s;
        }
      }
      return null;
    }
  }

  public boolean isOpen(@NotNull File file) {
    return findOpen(file) != null;
  }

  public void open(@NotNull File file, @NotNull TargetRef target, @Nullable Runnable callback) {
    SnapshotDatabase snapshot;
    String path = FileUtils2.canonicalPath(file);
    // Checks run in this order and throw CleanupException naming the canonical path.
    if (!file.exists()) {
      throw new CleanupException("File " + path + " does not exist");
    }
    if (!file.canRead()) {
      throw new CleanupException("Cannot read file " + path);
    }
    if (file.isDirectory()) {
      throw new CleanupException("File " + path + " is a directory");
    }
    if (isOpen(file)) {
      throw new CleanupException("Snapshot " + FileUtils2.canonicalPath(file) + " is already open");
    }
    snapshot = new SnapshotDatabase(file, null, target);

    ProgressTracker.getCurrent().getTimer().reset();

    synchronized (openSnapshots) {
      openSnapshots.add(snapshot);
    }
    registerSnapshot(snapshot, true);
    notifyOpened(snapshot);
    if (callback != null) {
      // Posted to the AWT event queue, so the callback runs on the event dispatch thread, not
      // inside open.
      EventQueue.invokeLater(callback);
    }
  }

  public void close(@NotNull SnapshotDatabase snapshot) {
    boolean removed;
    synchronized (openSnapshots) {
      removed = openSnapshots.remove(snapshot);
    }
    if (!removed) {
      throw new IllegalArgumentException("snapshot is not opened: " + snapshot.getSnapshotFile());
    }
    registerSnapshot(snapshot, false);
    // Listeners get onClosed before markFinished is called on the snapshot.
    notifyClosed(snapshot);
    snapshot.markFinished();

    if (openSnapshots.isEmpty()) {
      FocusResetter.scheduleFocusReset();
    }
    scheduleCleanup();
  }

  public static void scheduleCleanup() {
    // A one-shot Swing timer runs releaseMemory on the event dispatch thread 1500 ms later; each
    // call starts its own timer.
    Timer timer = new Timer(1500, e -> MemoryUtil.releaseMemory());
    timer.setRepeats(false);
    timer.start();
  }

  @Override
  public void readXml(@NotNull Element tag, boolean asTemplate) {
    // Deep copy kept for activate; asTemplate is not used.
    savedState = (Element) tag.cloneNode(true);
  }

  @Override
  public void writeElement(@NotNull Element tag) {
    // Written empty; open files are saved only as recent entries.
    tag.appendChild(tag.getOwnerDocument().createElement("open-snapshots"));
    // Refreshes each open snapshot's entry first so its settings are current when written.
    for (SnapshotDatabase snapshot : getOpenSnapshots()) {
      registerSnapshot(snapshot, false);
    }

    Element recentElement = tag.getOwnerDocument().createElement("recent-snapshots");
    // getRecent(true) keeps open files and drops missing ones from the stored list as a side
    // effect.
    for (RecentSnapshot snapshot : getRecent(true)) {
      Document doc = recentElement.getOwnerDocument();
      Element snapshotElement = doc.createElement("snapshot");
      snapshotElement.setAttribute("path", FileUtils2.canonicalPath(snapshot.file));
      // The child element is written only when the type is not NONE, and then a log file must be
      // set.
      if (snapshot.deobfuscator.getType() != DeobfuscatorType.NONE) {
        Element deobElement = doc.createElement("deobfuscator");
        deobElement.setAttribute("type", snapshot.deobfuscator.getType().getId());
        File log = snapshot.deobfuscator.getLogFile();
        if (log == null) {
          Asserts.fail();
        }
        deobElement.setAttribute("log-file-path", FileUtils2.canonicalPath(log));
        snapshotElement.appendChild(deobElement);
      }
      recentElement.appendChild(snapshotElement);
    }
    tag.appendChild(recentElement);
  }

  private void notifyOpened(@NotNull SnapshotDatabase snapshot) {
    // Reverse order: the last listener added is called first, and one removing itself during its
    // callback does not disturb the indexes still to come.
    for (int i = listeners.size() - 1; i >= 0; --i) {
      listeners.get(i).onOpened(snapshot);
    }
  }

  private void notifyClosed(@NotNull SnapshotDatabase snapshot) {
    for (int i = listeners.size() - 1; i >= 0; --i) {
      listeners.get(i).onClosed(snapshot);
    }
  }

  public void notifyChanged() {
    for (int i = listeners.size() - 1; i >= 0; --i) {
      listeners.get(i).onChanged();
    }
  }

  public final void addListener(@NotNull SnapshotListener listener) {
    if (listeners.contains(listener)) {
      Asserts.fail();
    }
    listeners.add(listener);
  }

  public final void removeListener(@NotNull SnapshotListener listener) {
    listeners.remove(listener);
  }

  private void closeAll() {
    for (SnapshotDatabase snapshot : getOpenSnapshots()) {
      snapshot.markFinished();
    }
  }
}
