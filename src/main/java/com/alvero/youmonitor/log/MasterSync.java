/*
 * Mirrors a server repository into the local logs directory and then rescans it. synchronize holds
 * the inherited write lock across doSync and the following load, so listEntries blocks until the
 * rescan has finished. doSync creates a RepositoryController and copies the server's repository
 * info into the descriptor. A LogSyncer then plans which files to fetch and delete, and each
 * download goes to a temporary part file before it is moved into place. Progress is reported
 * through the current ProgressTracker.
 */
package com.alvero.youmonitor.log;

import com.alvero.ProfilerConfig;
import com.alvero.ui.ProgressTracker;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;
import com.alvero.util.CancelledException;
import com.alvero.util.CleanupException;
import com.alvero.util.FileUtils2;
import com.alvero.util.Log;
import com.alvero.util.MutableLong;
import com.alvero.util.StringUtils;
import com.alvero.youmonitor.repository.Repository;
import com.alvero.youmonitor.repository.ServerConfig;
import com.alvero.youmonitor.repository.ServerRepository;
import com.alvero.youmonitor.repository2.RepositoryController;
import com.alvero.youmonitor.repository2.ServiceException;
import com.alvero.youmonitor.repository.model.FileInfo;
import org.jetbrains.annotations.NotNull;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

public final class MasterSync extends LogRepository {

    public MasterSync(@NotNull ServerRepository descriptor) {
        super(descriptor);
        if (descriptor == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    @NotNull
    @Override
    public List<LogEntry> listEntries() {
        final List<LogEntry> list;
        lock.readLock().lock();
        try {
            // Takes the read lock again around the inherited call, which takes it as well; the
            // lock is reentrant, so the two nest.
            list = super.listEntries();
        } finally {
            lock.readLock().unlock();
        }
        if (list == null) throw new IllegalStateException("Method must not return null");
        return list;
    }

    @NotNull
    public static File findFreeRepositoryDir(@NotNull final String name) {
        if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        int i = 0;
        while (true) {
            // Candidates are the hex of the name's hash code plus a counter, tried from -0 upward
            // until one does not exist. The directory is not created here, so two calls made
            // before creation return the same path.
            final File file = new File(ProfilerConfig.repositoriesDir, StringUtils.toHexString(name.hashCode()) + '-' + i);
            if (!file.exists()) {
                if (file == null) throw new IllegalStateException("Method must not return null");
                return file;
            }
            i += 1;
        }
    }

    @NotNull
    private RepositoryController createMaster() {
        // A new controller is built for every synchronization from the server config and the
        // descriptor's id.
        final RepositoryController controller = new RepositoryController(getSource(), getDescriptor().getId());
        if (controller == null) throw new IllegalStateException("Method must not return null");
        return controller;
    }

    @NotNull
    public ServerConfig getSource() {
        final Repository repository = getDescriptor();
        // The descriptor is expected to be the ServerRepository passed to the constructor.
        if (!(repository instanceof ServerRepository)) Asserts.fail();
        final ServerConfig serverConfig = ((ServerRepository) repository).getServerConfig();
        if (serverConfig == null) throw new IllegalStateException("Method must not return null");
        return serverConfig;
    }

    private void logStatus(@NotNull final String status) {
        if (status == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        Log.info("syncWithMaster: " + getSource().toString() + "; " + status);
    }

    public final void synchronize() {
        FileUtils2.makeDirectories(getLogDir());
        lock.writeLock().lock();
        try {
            // Download first, then load, so the rescan sees the new files and notifies listeners;
            // load re-enters the write lock taken above.
            doSync();
            super.load();
        } finally {
            lock.writeLock().unlock();
        }
    }

    private void doSync() {
        logStatus("Start synchronization");

        final ProgressTracker tracker = ProgressTracker.getCurrent();
        tracker.setIndeterminate(true);
        final RepositoryController controller = createMaster();
        tracker.setIndeterminate(false);
        // Fixed steps 1, 2 and 5 mark setup; download progress is reported inside the range pushed
        // below, which is popped in finally.
        tracker.setProgress(1);
        logStatus("controller was created");

        applySettings(controller);
        tracker.setProgress(2);
        final File dir = getLogDir();
        final LogSyncer syncer = new LogSyncer(controller, dir);
        tracker.setProgress(5);

        syncer.plan();
        logStatus(syncer.toString());

        tracker.pushRange(8, 99);
        try {
            final MutableLong transferred = new MutableLong();
            // At least 1, so progress has a non-zero target when there is nothing to retrieve.
            final long target = Math.max(syncer.bytesToRetrieve, 1L);
            // One 64 KiB buffer is reused for every download.
            final byte[] buffer = new byte[65536];
            File tempFile = null;
            try {
                for (final FileInfo fileInfo : syncer.toRetrieve) {
                    final String name = fileInfo.name;
                    if (name == null) Asserts.fail();
                    // Only plain names that resolve directly inside the logs directory are
                    // fetched; any other name is logged and skipped.
                    if (!isDirectChild(dir, name)) {
                        logStatus("skipping " + name + ": not a file name inside " + dir.getAbsolutePath());
                        continue;
                    }
                    tracker.setText("Transferring " + name + "...");
                    logStatus("getting " + name);

                    // The part file is created in the target directory so the later move stays
                    // within that directory. The prefix is padded because createTempFile rejects
                    // prefixes shorter than three characters.
                    tempFile = File.createTempFile(FileUtils2.padToThreeChars(name), ".part", dir);

                    try (
                            final OutputStream stream = new BufferedOutputStream(new FileOutputStream(tempFile))
                    ) {
                        controller.download(name, input -> {
                            int bytesIn;
                            while ((bytesIn = input.read(buffer)) != -1) {
                                stream.write(buffer, 0, bytesIn);
                                transferred.addValue(bytesIn);
                                tracker.setProgress(transferred.getValue(), target);
                            }
                        });
                    }
                    final File targetFile = new File(dir, name);
                    // The existing copy is replaced only once the download has completed.
                    Files.move(tempFile.toPath(), targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    // Cleared after the move so the error handler never deletes what is now the
                    // real target.
                    tempFile = null;
                    // Stamps the file with the server's modification time instead of the download
                    // time.
                    targetFile.setLastModified(fileInfo.getModifiedMillis());
                }
                tracker.setText("Synchronizing files...");
                for (final RepoFile entry : syncer.toDelete) {
                    logStatus("deleting " + entry.file.getName());
                    FileUtils2.deleteFile(entry.file);
                }
            } catch (final Exception ex) {
                if (tempFile != null) FileUtils2.deleteFile(tempFile);
                // A cancellation is logged and swallowed, so synchronize still loads whatever was
                // transferred. Any other failure is rethrown as CleanupException after the part
                // file is removed.
                if (ex instanceof CancelledException) {
                    logStatus("interrupted by user");
                } else {
                    logStatus(Assertions.stackTraceOf(ex));
                    throw new CleanupException("Repository synchronization failed", ex);
                }
            }
        } finally {
            tracker.popRange();
        }
        logStatus("Synchronization has been finished");
    }


    private static boolean isDirectChild(final File dir, final String name) {
        final Path base = dir.toPath().toAbsolutePath().normalize();
        final Path target = base.resolve(name).normalize();
        // True only when the resolved parent is the directory itself: "a.log" passes, while
        // "sub/a.log" or "../a.log" resolve elsewhere and fail.
        return base.equals(target.getParent());
    }

    private void applySettings(final RepositoryController controller) {
        if (controller == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        try {
            final com.alvero.youmonitor.repository.model.Repository info = controller.getRepositoryInfo();
            getDescriptor().setDescriptor(info);
        } catch (ServiceException e) {
            // the descriptor is left unchanged when the repository info cannot be fetched
        }
    }

}
