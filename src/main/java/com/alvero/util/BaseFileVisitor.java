/*
 * A do-nothing FileVisitor base: each visit method only rejects a null file, and a stop flag lets
 * a subclass halt the walk.
 */
package com.alvero.util;

import java.io.File;
import java.io.IOException;

public class BaseFileVisitor
    implements FileVisitor
{

    /**
     * Set only by stop() and never cleared, so once stopped the visitor stays stopped for its
     * whole life.
     */
    private boolean stopped;

    public BaseFileVisitor()
    {
    }

    @Override
    public boolean isStopped()
    {
        return stopped;
    }

    public final void stop()
    {
        stopped = true;
    }

    /**
     * A subclass that overrides this keeps the null check only if it repeats it, as
     * DeletingFileVisitor does.
     */
    @Override
    public void visitFile(File file)
        throws IOException
    {
        if(file == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        else
            return;
    }

    @Override
    public void visitDirectory(File file) throws IOException
    {
        if(file == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        else
            return;
    }

    @Override
    public void afterVisit(File file)
    {
        if(file == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        else
            return;
    }
}
