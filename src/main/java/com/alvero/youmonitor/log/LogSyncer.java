/*
 * Plans a sync between the local .log files in one directory and the files a repository controller
 * lists. plan asks the controller for time-based chunk summaries and compares each with the local
 * file count, total size and summed modification times. Large changed chunks are split in half
 * until they are small, and then the files of each changed chunk are listed. Missing or differing
 * files go to toRetrieve; after any change, leftover local files that report isReady go to
 * toDelete.
 */
package com.alvero.youmonitor.log;

import com.alvero.util.Asserts;
import com.alvero.util.Result;
import com.alvero.youmonitor.repository2.RepositoryController;
import com.alvero.youmonitor.repository.model.Chunk;
import com.alvero.youmonitor.repository.model.ChunkListResponse;
import com.alvero.youmonitor.repository.model.FileInfo;
import com.alvero.youmonitor.repository.model.FileListResponse;

import java.io.File;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;

public final class LogSyncer {
    private final RepositoryController controller;
    private final HashMap<String,RepoFile> logFiles;
    long bytesToRetrieve;
    final ArrayList<FileInfo> toRetrieve;
    final ArrayList<RepoFile> toDelete;

    public LogSyncer(RepositoryController controller, File localRoot) {
        bytesToRetrieve = 0L;
        this.toRetrieve = new ArrayList<FileInfo>();
        this.toDelete = new ArrayList<RepoFile>();
        if(controller == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if(localRoot == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.controller = controller;
        this.logFiles = new HashMap<String,RepoFile>();
        // Only regular files ending in .log are indexed, keyed by name. listFiles gives null when
        // localRoot cannot be listed, which trips the assertion.
        File[] localFiles = localRoot.listFiles((file) -> (
                (file.isFile()) &&
                (file.getName().endsWith(".log"))));
        if(localFiles == null) {
            Asserts.fail();
        }
        for(File file : localFiles) {
            logFiles.put(file.getName(), new RepoFile(file));
        }
    }

    public void plan() {
        // The boundaries 0, one day ago and Long.MAX_VALUE ask for two chunks: everything older
        // than a day and everything since.
        final long dayAgo = Instant.now().minus(1L, ChronoUnit.DAYS).getEpochSecond();
        final ChunkListResponse cl = this.controller.getChunks(new long[] {0L, dayAgo, Long.MAX_VALUE});
        if(cl.chunks.size() != 2) {
            Asserts.fail();
        }
        ArrayList<Chunk> chunks = new ArrayList<Chunk>(cl.chunks);
        ArrayList<Chunk> list2;
        boolean changed = false;
        while(!chunks.isEmpty()) {
            list2 = new ArrayList<Chunk>();
            for(Chunk chunk : chunks) {
                if(!isChanged(chunk)) {
                    continue;
                }
                changed = true;
                long n = chunk.max + 1L;
                long diff = n - chunk.min;
                // large changed chunks are split in two halves and checked again
                if((chunk.count > 5000L) && (diff > 10L)) {
                    final long half = chunk.min + diff / 2L;
                    ChunkListResponse cl2 = this.controller.getChunks(new long[] {chunk.min, half, n});
                    if(cl2.chunks.size() != 2) {
                        Asserts.fail();
                    }
                    list2.addAll(cl2.chunks);
                }
                else {
                    collectChunk(chunk);
                }
            }
            // Each round rechecks only the halves made in it, so the loop ends once no changed
            // chunk is split.
            chunks = list2;
        }
        if(!changed) {
            return;
        }
        // Files that the listings removed from logFiles are gone from it by now, so only files the
        // server did not list can be queued for deletion.
        for(RepoFile file : this.logFiles.values()) {
            if(file.isReady()) {
                this.toDelete.add(file);
            }
        }
    }

    private void collectChunk(Chunk chunk) {
        final FileListResponse fl = this.controller.getFiles(chunk.start, chunk.end);
        if(fl.files == null) {
            Asserts.fail();
        }
        for(FileInfo file : fl.files) {
            if(file.name == null) {
                Asserts.fail();
            }
            // Removing matched names keeps them out of the deletion pass. A file is fetched when
            // it is new locally or when its size or modification time differs.
            RepoFile local = this.logFiles.remove(file.name);
            if((local == null) ||
                    (local.length != file.size) ||
                    (file.modified != local.lastModified)) {
                this.bytesToRetrieve += file.size;
                this.toRetrieve.add(file);
            }
            if(local != null) {
                local.info = null;
            }
        }
    }

    private boolean isChanged(Chunk chunk) {
        // The hash is the plain sum of local modification times in the chunk, compared as a
        // decimal string with the server's value. Every counted file gets this chunk's Result in
        // info, which collectChunk clears for listed files.
        long count = 0L, size = 0L, hash = 0L;
        Result changed = new Result();
        for(RepoFile file : logFiles.values()) {
            if((file.lastModified < chunk.start) || (file.lastModified >= chunk.end)) {
                continue;
            }
            count++;
            size += file.length;
            hash += file.lastModified;
            file.info = changed;
        }
        changed.set((count != chunk.count) ||
                (size != chunk.size) ||
                (!Long.toString(hash).equals(chunk.hash)));
        return changed.get();
    }

    @Override
    public String toString() {
        // Sizes are shown in whole KB by integer division, so 3000 bytes prints as 2 KB.
        return ("to retrieve: " + this.toRetrieve.size() + " files " + (int)(this.bytesToRetrieve / 1024L) + " KB"
                + ", to delete: " + this.toDelete.size() + " files");
    }
}
