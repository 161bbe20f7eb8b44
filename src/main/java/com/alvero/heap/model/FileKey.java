/*
 * A retention-tree key for a source file, identified by a numeric id. It is never a root and sorts
 * after every AppDomainKey. The file name and directory are split from the path once, in the
 * constructor.
 */
package com.alvero.heap.model;

import com.alvero.util.Assertions;
import org.jetbrains.annotations.NotNull;

public final class FileKey
        extends SizedKey {



    public static final FileKey UNKNOWN = new FileKey("UNKNOWN", -1);

    /**
     * A shared zero-length array.
     */
    public static final FileKey[] EMPTY = {};

    private final String path;
    
    private final long id;
    private final String fileName;
    private final String directory;

    public FileKey(@NotNull String path, long id) {
        this.path = path;
        // Backslashes count as separators only for finding the split point; both parts are
        // substrings of the original path. For "C:\src\Main.cs" the file name is "Main.cs" and the
        // directory is "C:\src". For "Main.cs" the file name is the whole path and the directory
        // is null.
        int p = this.path.replace('\\', '/').lastIndexOf('/');
        this.fileName = p != -1 ? this.path.substring(p + 1) : this.path;

        p = this.path.replace('\\', '/').lastIndexOf('/');
        this.directory = p != -1 ? this.path.substring(0, p) : null;

        this.id = id;
    }

    @Override
    public boolean isRoot() {
        return false;
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDirectory() {
        return directory;
    }

    public long getId() {
        return id;
    }

    public final int compareWith(@NotNull SizedKey t) {
        if (t instanceof AppDomainKey)
            return 1;
        else
            return Assertions.compare(id, ((FileKey) t).id);
    }

    @Override
    public boolean equals(Object t) {
        // Equality and hashing use only the id; the path plays no part.
        return this == t || (t instanceof FileKey) && id == ((FileKey) t).id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public int compareTo(@NotNull SizedKey t) {
        return compareWith(t);
    }
}
