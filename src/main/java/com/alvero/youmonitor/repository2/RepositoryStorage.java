/*
 * Reads and writes a repository's metadata as JSON in .youmonitor/repository.json under the
 * repository directory. readRepositoryInfo decides whether a directory is a repository: it returns
 * null when the file is missing or cannot be read or parsed. The getOrCreate methods read first,
 * and only when that gives null do they create and write a new Repository with a random
 * 16-character GUID or a given one. listRepositories applies the same read to each immediate
 * subdirectory of a super repository. I/O failures are logged rather than thrown.
 */
package com.alvero.youmonitor.repository2;

import com.google.gson.Gson;
import com.alvero.util.FileUtils2;
import com.alvero.util.RandomStringGenerator;
import com.alvero.youmonitor.repository.model.Repository;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

public class RepositoryStorage {
    private static final Logger LOGGER;
    private static final Gson GSON;
    public static final String REPOSITORY_INFO_FILE_NAME = "repository.json";
    public static final String METADATA_DIR_NAME = ".youmonitor";

    /**
     * Produces a new value on every call; getOrCreateNamedRepository calls it even when an
     * existing GUID will be returned instead.
     */
    public static String newGuid() {
        final String result = RandomStringGenerator.lowercaseAlphanumeric().nextString(16);
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    public static Repository readRepositoryInfo(final File directory) {
        if (directory == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        final File metadataDir = new File(directory, METADATA_DIR_NAME);
        final File file = new File(metadataDir, REPOSITORY_INFO_FILE_NAME);
        try {
            // A missing file just means not a repository and is not logged; read and parse
            // failures are logged.
            if (!file.exists()) {
                return null;
            }
            final String json = FileUtils2.readFileText(file);
            return RepositoryStorage.GSON.fromJson(json, Repository.class);
        } catch (Throwable error) {
            RepositoryStorage.LOGGER.log(Level.SEVERE, "Cannot read RepositoryInfo; file=" + file.getAbsolutePath(), error);
            return null;
        }
    }

    public static void writeRepositoryInfo(final File directory, final Repository info) {
        if (directory == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (info == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        try {
            final File metadataDir = new File(directory, METADATA_DIR_NAME);
            // The metadata directory is created before writing, so a plain repository directory
            // needs no setup.
            FileUtils2.makeDirectories(metadataDir);
            final String json = RepositoryStorage.GSON.toJson(info);
            final File metadataFile = new File(metadataDir, REPOSITORY_INFO_FILE_NAME);
            FileUtils2.writeText(metadataFile, json);
        } catch (IOException error) {
            RepositoryStorage.LOGGER.log(Level.SEVERE, "Cannot write RepositoryInfo; dir=" + directory.getAbsolutePath(), error);
        }
    }

    /**
     * Same as getOrCreateNamedRepository with no display name.
     */
    public static Repository getOrCreateRepository(final File directory) {
        if (directory == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        final Repository result = getOrCreateNamedRepository(directory, null);
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    public static Repository getOrCreateNamedRepository(final File directory, final String displayName) {
        if (directory == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        final Repository result = getOrCreateRepositoryWithGuid(directory, newGuid(), displayName);
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    /**
     * Existing metadata wins: guid and displayName are used only when readRepositoryInfo returns
     * null, e.g. a second call with another GUID returns the first stored one. An unreadable
     * metadata file also reads as null and is overwritten.
     */
    public static Repository getOrCreateRepositoryWithGuid(final File directory, final String guid, final String displayName) {
        if (directory == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (guid == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        final Repository existingInfo = readRepositoryInfo(directory);
        if (existingInfo != null) {
            if (existingInfo != null) return existingInfo;
            throw new IllegalStateException("Method must not return null");
        }
        final Repository newInfo = new Repository(guid, displayName);
        writeRepositoryInfo(directory, newInfo);
        if (newInfo != null) return newInfo;
        throw new IllegalStateException("Method must not return null");
    }

    /**
     * Returns an empty list when the directory does not exist; an IOException from opening the
     * listing is logged and the empty list is returned.
     */
    public static ArrayList<RepositoryLocation> listRepositories(final File superRepository) {
        if (superRepository == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        final ArrayList<RepositoryLocation> result = new ArrayList<RepositoryLocation>();
        if (!superRepository.exists()) {
            if (result != null) return result;
            throw new IllegalStateException("Method must not return null");
        }
        try (final Stream<Path> stream = Files.list(superRepository.toPath())) {
            // Only immediate subdirectories with readable metadata are included; other entries are
            // ignored without logging.
            stream.map(Path::toFile).filter(File::isDirectory).forEach(dir -> {
                final Repository info = RepositoryStorage.readRepositoryInfo(dir);
                if (info != null) {
                    result.add(new RepositoryLocation(dir, info));
                }
            });
        } catch (IOException error) {
            RepositoryStorage.LOGGER.log(Level.SEVERE, "Cannot list super repository: " + superRepository.getAbsolutePath(), error);
        }
        if (result != null) return result;
        throw new IllegalStateException("Method must not return null");
    }

    static {
        LOGGER = Logger.getLogger(RepositoryStorage.class.getName());
        GSON = new Gson();
    }
}
