/*
 * Deletes each file passed to visitFile and each path passed to afterVisit through
 * FileUtils2.deleteFile. visitDirectory is inherited and deletes nothing.
 */
package com.alvero.util;

import java.io.File;

final class DeletingFileVisitor extends BaseFileVisitor
{

    public DeletingFileVisitor()
    {
    }

    @Override
    public void visitFile(File file)
    {
        if(file == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        FileUtils2.deleteFile(file);
    }

    @Override
    public void afterVisit(File file)
    {
        if(file == null)
        {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else
        {
            FileUtils2.deleteFile(file);
            return;
        }
    }
}
