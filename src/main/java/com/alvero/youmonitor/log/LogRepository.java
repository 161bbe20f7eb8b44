/*
 * Tracks the .log files in a repository's logs directory and reports what was added, changed or
 * removed since the previous scan. load builds a new map from stripped file name to LogFile under
 * the write lock and swaps it in whole. listEntries copies the current values under the read lock.
 * refresh only creates the directories; load must run to pick up files.
 */
package com.alvero.youmonitor.log;

import com.alvero.util.Asserts;
import com.alvero.util.FileUtils2;
import com.alvero.util.Log;
import com.alvero.youmonitor.repository.Repository;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Stream;

public class LogRepository extends LogSource {

    /**
     * Protected so that subclasses can hold the write lock across their own work plus a following
     * load; the lock is reentrant.
     */
    protected final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private final File root;
    private final File logDir;
    /**
     * Keyed by file name with the extension stripped; load replaces it with a new map instead of
     * editing it.
     */
    private HashMap<String, LogFile> logs;

    public LogRepository(final Repository descriptor) {
        super(descriptor);
        if (descriptor == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        this.root = descriptor.getFile();
        this.logDir = new File(root, "logs");
        logs = new HashMap<>(1);
    }

    @NotNull
    public final File getRoot() {
        final File root = this.root;
        if (root == null) throw new IllegalStateException("Method must not return null");
        return root;
    }

    @NotNull
    public final File getLogDir() {
        final File logDir = this.logDir;
        if (logDir == null) throw new IllegalStateException("Method must not return null");
        return logDir;
    }

    @Override
    @NotNull
    public List<LogEntry> listEntries() {
        final ArrayList<LogEntry> entries;
        lock.readLock().lock();
        try {
            final HashMap<String, LogFile> map = logs;
            // The copy is made under the read lock, so the returned list is the caller's own and
            // does not follow later loads; its order is the HashMap's and is unspecified.
            entries = new ArrayList<>(map.size());
            entries.addAll(map.values());
        } finally {
            lock.readLock().unlock();
        }
        if (entries == null) throw new IllegalStateException("Method must not return null");
        return entries;
    }

    @Override
    public void refresh() {
        // Creates the root and logs directories and logs whether each is readable and writable; it
        // does not rescan files.
        FileUtils2.makeDirectories(root);
        Log.info("saveSettings; root=" + root.getAbsolutePath() + "; canRead=" + root.canRead() + "; canWrite=" + root.canWrite());
        FileUtils2.makeDirectories(logDir);
        Log.info("saveSettings; logs=" + logDir.getAbsolutePath() + "; canRead=" + logDir.canRead() + "; canWrite=" + logDir.canWrite());

    }

    private static String sanitizeName(@NotNull String name) {
        if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        final String stripped = FileUtils2.stripExtension(name);
        if (stripped == null) throw new IllegalStateException("Method must not return null");
        return stripped;
    }

    @Override
    public final void load() {
        lock.writeLock().lock();
        try {
            FileUtils2.makeDirectories(getLogDir());
            final List<LogEntry> added = new ArrayList<>();
            final List<LogEntry> changed = new ArrayList<>();
            final HashMap<String, LogFile> previous = logs;
            // Entries are removed from previous as files are matched, so whatever remains
            // afterwards is the removed set.
            final HashMap<String, LogFile> current = new HashMap<>(logs.size());
            try (final Stream<Path> stream = Files.list(logDir.toPath())) {
                stream.forEach(path -> {
                    final File file = path.toFile();
                    final String name = file.getName();
                    //noinspection SpellCheckingInspection
                    if (!name.endsWith(".log")) return;
                    final String sanitized = sanitizeName(name);
                    final String groupPrefix = EventGroupIndex.getGroupPrefix(sanitized);
                    // Only files whose stripped name yields a group prefix from EventGroupIndex
                    // are tracked; all others are ignored.
                    if (groupPrefix == null) return;
                    final long timestamp = file.lastModified();
                    // File.lastModified returns 0 when the file is missing or unreadable; that
                    // case is reported through Asserts.fail.
                    if (timestamp == 0) Asserts.fail();
                    final long length = file.length();
                    final LogFile existing = previous.remove(sanitized);
                    final LogFile logFile;
                    if (existing != null) {
                        // A size or timestamp difference marks a change: an old length of 10 that
                        // is now 12 gives a new LogFile in changed. Identical values reuse the
                        // existing object.
                        if (existing.length != length || existing.stamp != timestamp) {
                            logFile = new LogFile(file, timestamp, length);
                            changed.add(logFile);
                        } else {
                            logFile = existing;
                        }
                    } else {
                        logFile = new LogFile(file, timestamp, length);
                        added.add(logFile);
                    }
                    current.put(sanitized, logFile);
                });
            } catch (final IOException ex) {
                // If Files.list throws, current stays empty and every entry in previous is
                // reported as removed.
                Log.error("Cannot list; logDir=" + logDir.getAbsolutePath(), ex);
            }

            final List<LogEntry> removed = new ArrayList<>(previous.values());
            logs = current;
            // notifyChanged runs only when at least one list is non-empty, and while the write
            // lock is still held.
            if (removed.size() > 0 || added.size() > 0 || changed.size() > 0) {
                notifyChanged(added, removed, changed);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

}
