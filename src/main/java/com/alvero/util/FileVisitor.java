/*
 * Callbacks for a file-tree walk, one each for files, directories and after-visit steps, plus a
 * query asking whether to stop.
 */
package com.alvero.util;

import java.io.File;
import java.io.IOException;

public interface FileVisitor
{

    boolean isStopped();

    void visitFile(File file)
        throws IOException;

    void visitDirectory(File file)
        throws IOException;

    void afterVisit(File file);
}
