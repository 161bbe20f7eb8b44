/*
 * Serves a small JSON API over log repositories held in memory. reloadRepositories scans the
 * configured directories and the subdirectories of super repositories, reads their metadata
 * through RepositoryStorage and replaces the entry list. handleRequest sends each request through
 * route, wraps the returned message in a ResponseEnvelope and writes it, or writes an error
 * envelope when a RequestException carries an ErrorCode. A sync request finds a repository by
 * GUID, then answers one sub-request: repository info, per-range chunk statistics, a file list for
 * a time window, or a raw file download. Paths passed to the setters take effect only at the next
 * reload.
 */
package com.alvero.youmonitor.repository2;

import com.google.gson.Gson;
import com.alvero.ProfilerConfig;
import com.alvero.util.FileUtils;
import com.alvero.util.StringUtils;
import com.alvero.youmonitor.repository.model.ApiMessage;
import com.alvero.youmonitor.repository.model.Chunk;
import com.alvero.youmonitor.repository.model.ChunkListResponse;
import com.alvero.youmonitor.repository.model.EmptyResponse;
import com.alvero.youmonitor.repository.model.FileInfo;
import com.alvero.youmonitor.repository.model.FileListResponse;
import com.alvero.youmonitor.repository.model.Repository;
import com.alvero.youmonitor.repository.model.RepositoryListResponse;
import com.alvero.youmonitor.repository.model.ResponseEnvelope;
import com.alvero.youmonitor.repository.model.ServerInfo;
import com.alvero.youmonitor.repository.model.SyncRequest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.stream.Stream;

public class RepositoryHandler {
    /**
     * Both arrays start empty, so a reload before any setter produces no entries.
     */
    protected File[] repositories = new File[0];
    protected File[] superRepositories = new File[0];
    private static final Gson GSON = new Gson();
    /**
     * Replaced as a whole by reloadRepositories, never modified in place, so route walks whichever
     * complete list it read.
     */
    private ArrayList<RepositoryEntry> repositoryEntries;
    private final ServerInfo info;

    public RepositoryHandler() {
        this.repositoryEntries = new ArrayList<RepositoryEntry>();
        this.info = new ServerInfo("Example Server 2019.1-b117");
    }

    /**
     * Stores the given array itself; its directories are examined only by the next
     * reloadRepositories.
     */
    public void setRepositories(File... paths) {
        if (paths == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        this.repositories = paths;
    }

    public void setSuperRepositories(File... superRepositories) {
        if (superRepositories == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        this.superRepositories = superRepositories;
    }

    /**
     * Builds into a local list and assigns the field only at the end, so an exception part way
     * through leaves the previous list in use.
     */
    public void reloadRepositories() {
        ArrayList<RepositoryEntry> repos = new ArrayList<RepositoryEntry>();
        // A set merges a directory that is named explicitly and also found under a super
        // repository, as long as the File objects are equal.
        HashSet<File> dirs = new HashSet<File>();
        Collections.addAll(dirs, this.repositories);
        for (File superRepository : this.superRepositories) {
            try (Stream<Path> stream = Files.list(superRepository.toPath())) {
                // Only immediate subdirectories of a super repository become candidates, and each
                // must still pass the metadata check below.
                stream.map(Path::toFile).filter(File::isDirectory).forEach(dirs::add);
            } catch (IOException ex) {
                this.log("Skip " + superRepository.getAbsolutePath() + "; cannot list super repository directory");
            }
        }
        for (File dir : dirs) {
            // A null result means the directory has no readable metadata, so it is not a
            // repository.
            Repository info = RepositoryStorage.readRepositoryInfo(dir);
            if (info == null) {
                this.log("Skip " + dir.getAbsolutePath() + "; not a repository");
                continue;
            }
            File logDir = new File(dir, "logs");
            // A repository without a logs directory is still listed, with no files.
            if (!logDir.exists()) {
                repos.add(new RepositoryEntry(dir, info, new HashMap<String, LogFile>()));
                continue;
            }
            // If logs exists but is not a directory, the whole repository is dropped.
            if (!logDir.isDirectory()) {
                this.log("Skip " + logDir.getAbsolutePath() + " is not a directory");
                continue;
            }
            this.log("Add " + dir.getAbsolutePath());
            final HashMap<String, LogFile> files = new HashMap<String, LogFile>();
            try (Stream<Path> stream = Files.list(logDir.toPath())) {
                stream.forEach(p -> {
                    final File file = p.toFile();
                    // Only names ending in .log are kept, e.g. app.log but not app.log.gz.
                    if (!file.getName().endsWith(".log")) return;
                    files.put(file.getName(), new LogFile(this, file));
                });
            } catch (IOException ex) {
                // A listing failure drops the repository instead of adding it with a partial file
                // map.
                this.log("Skip " + dir.getAbsolutePath() + "; cannot list log subdirectory");
                continue;
            }
            repos.add(new RepositoryEntry(dir, info, files));
        }
        this.repositoryEntries = repos;
    }

    /**
     * Here it only checks the argument and discards the message; subclasses override it to produce
     * output.
     */
    public void log(final String msg) {
        if (msg == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    /**
     * Returns null both for a null body and for any parse failure, so route reports a malformed
     * body the same way as a missing one.
     */
    private <T extends ApiMessage> T parseJson(final String json, final Class<T> cls) {
        if (cls == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        if (json == null) return null;
        try {
            return (T) RepositoryHandler.GSON.fromJson(json, cls);
        } catch (Throwable error) {
            return null;
        }
    }

    /**
     * Closing the writer flushes the encoded JSON, and the outer try then closes the response
     * stream itself.
     */
    protected void writeResponse(final HttpResponse tr, final ResponseEnvelope envelope) throws IOException {
        try (final OutputStream os = tr.getOutputStream()) {
            try (final OutputStreamWriter writer = new OutputStreamWriter(os, ProfilerConfig.UTF8_CHARSET)) {
                RepositoryHandler.GSON.toJson(envelope, writer);
            }
        }
    }

    /**
     * The ErrorCode is checked for null even when the condition holds; a false condition becomes a
     * RequestException that handleRequest answers with an error envelope.
     */
    private static void require(final boolean condition, final ErrorCode code) throws RequestException {
        if (code == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        if (condition) return;
        throw new RequestException(code);
    }

    /**
     * A null result from route means the body was already written, as with a download, so nothing
     * more is sent. IOException is not caught and reaches the caller.
     */
    protected void handleRequest(final HttpRequest he, final HttpResponse ht) throws IOException {
        if (he == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (ht == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        try {
            final ApiMessage response = this.route(he, ht);
            if (response != null) {
                this.writeResponse(ht, ResponseEnvelope.fromMessage(response, RepositoryHandler.GSON));
            }
        } catch (RequestException e) {
            this.writeResponse(ht, ResponseEnvelope.fromErrorDetails(e.error));
        }
    }

    /**
     * Paths are compared exactly, so any other text, such as a trailing slash, gives INVALID_PATH.
     * Under /v1/sync the sub-requests are checked in a fixed order, and only the first non-null
     * one is answered.
     */
    private ApiMessage route(final HttpRequest he, final HttpResponse ht) throws RequestException, IOException {
        if (he == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (ht == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        final String path = he.getPath();
        if (path.equals("/v1/ping")) {
            return new EmptyResponse();
        }
        if (path.equals("/v1/info")) {
            return this.info;
        }
        if (path.equals("/v1/repositories")) {
            final ArrayList<Repository> infos = new ArrayList<Repository>();
            for (final RepositoryEntry repository : this.repositoryEntries) {
                infos.add(repository.info);
            }
            return new RepositoryListResponse(infos);
        }
        if (path.equals("/v1/sync")) {
            final SyncRequest request = this.parseJson(he.getBody(), SyncRequest.class);
            // Each require throws before the next line runs, so request and repositoryGuid are
            // known to be non-null from here on.
            require(request != null, ErrorCode.SYNC_REQUEST_NOT_SPECIFIED);
            require(request.repositoryGuid != null, ErrorCode.REPOSITORY_NOT_SPECIFIED);
            final RepositoryEntry repository2 = this.findRepository(request.repositoryGuid);
            require(repository2 != null, ErrorCode.REPOSITORY_NOT_FOUND);
            if (request.infoRequest != null) {
                return repository2.info;
            }
            if (request.chunkRequest != null) {
                final long[] ranges = request.chunkRequest.ranges;
                require(ranges != null, ErrorCode.RANGES_NOT_SPECIFIED);
                // N boundaries give N-1 adjacent chunks, e.g. [0, 10, 20] gives [0,10) and
                // [10,20).
                require(ranges.length >= 2, ErrorCode.RANGES_MUST_BE_OF_SIZE_2_OR_GREATER);
                final ArrayList<Chunk> chunks = new ArrayList<Chunk>(ranges.length - 1);
                long prev = ranges[0];
                for (int i = 1; i < ranges.length; ++i) {
                    final long next = ranges[i];
                    // Boundaries must strictly increase; [0, 10, 10] fails on the second pair
                    // before any file is counted.
                    require(prev < next, ErrorCode.END_TIME_MUST_BE_BIGGER);
                    chunks.add(new Chunk(prev, next));
                    prev = next;
                }
                // A file whose modification second lies outside every chunk is not counted; with
                // [0, 10, 20], a file at 20 is skipped.
                for (final LogFile file : repository2.logFiles.values()) {
                    final Chunk chunk = this.findBucket(file.lastModified, chunks);
                    if (chunk != null) {
                        chunk.count += 1L;
                        chunk.size += file.length;
                        // transferred sums the files' modification times, e.g. files at 3 and 7
                        // give 10.
                        chunk.transferred += file.lastModified;
                        // The first file counted sets min and max directly, so whatever those
                        // fields held before never enters the comparison.
                        if (chunk.count == 1L) {
                            chunk.min = file.lastModified;
                            chunk.max = file.lastModified;
                        } else {
                            chunk.min = Math.min(chunk.min, file.lastModified);
                            chunk.max = Math.max(chunk.max, file.lastModified);
                        }
                    }
                }
                for (final Chunk chunk : chunks) {
                    // Runs after all files are counted, so the hash string holds the final sum,
                    // e.g. "10" for the example above.
                    chunk.hash = Long.toString(chunk.transferred);
                }
                return new ChunkListResponse(chunks);
            }
            if (request.timeRange != null) {
                final long start = request.timeRange.start;
                final long end = request.timeRange.end;
                // Both bounds are inclusive below: start 5 and end 10 keep files at 5 and at 10.
                // Equal bounds are rejected.
                require(start < end, ErrorCode.END_TIME_MUST_BE_BIGGER);
                final ArrayList<FileInfo> ids = new ArrayList<FileInfo>();
                for (final Map.Entry<String, LogFile> e : repository2.logFiles.entrySet()) {
                    final LogFile file2 = e.getValue();
                    if (file2.lastModified < start || file2.lastModified > end) continue;
                    ids.add(new FileInfo(e.getKey(), file2.length, file2.lastModified));
                }
                return new FileListResponse(ids);
            }
            if (request.downloadRequest != null) {
                final String fileId = request.downloadRequest.file;
                require(fileId != null, ErrorCode.FILE_NOT_SPECIFIED);
                // Exact-name lookup in this repository's map, so only files seen at the last
                // reload can be downloaded.
                final LogFile logFile = repository2.logFiles.get(fileId);
                require(logFile != null, ErrorCode.FILE_NOT_FOUND);
                ht.setHeader("Content-Disposition", "attachment; filename=" + StringUtils.quote(fileId));
                // The file is opened before the body stream is requested, so a file deleted since
                // the reload raises FileNotFoundException while an error envelope can still be
                // written.
                try (final BufferedInputStream stream = new BufferedInputStream(new FileInputStream(logFile.file))) {
                    try (final OutputStream bodyStream = ht.getBodyStream()) {
                        FileUtils.copy(stream, bodyStream);
                    }
                } catch (FileNotFoundException notFound) {
                    throw new RequestException(ErrorCode.FILE_NOT_FOUND);
                }
                return null;
            }
            // Reached when the request names a valid repository but sets none of the four
            // sub-requests.
            throw new RequestException(ErrorCode.UNKNOWN_SYNC_REQUEST);
        } else {
            throw new RequestException(ErrorCode.INVALID_PATH);
        }
    }

    /**
     * Treats each chunk as the half-open range [start, end) and returns the first match; chunks
     * built by route are adjacent and increasing, so at most one matches.
     */
    private Chunk findBucket(final long value, final ArrayList<Chunk> buckets) {
        if (buckets == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        for (final Chunk chunk : buckets) {
            if (chunk.start <= value && value < chunk.end) {
                return chunk;
            }
        }
        return null;
    }

    /**
     * Returns the first entry whose GUID equals the argument; if two repositories share a GUID,
     * only the earlier one in the list is reachable.
     */
    private RepositoryEntry findRepository(final String guid) {
        if (guid == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        for (final RepositoryEntry repository : this.repositoryEntries) {
            if (guid.equals(repository.info.getGuid())) {
                return repository;
            }
        }
        return null;
    }
}
