/*
 * Opens the file at path and, through FileUtils2.closeAfter, hands it to a StreamCompareTask. That
 * task compares the file with the stream first and writes false into listener if they differ.
 */
package com.alvero.util;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

final class FileCompareTask
    implements IoTask
{

    final String path;
    final InputStream first;
    final Result listener;

    FileCompareTask(String s, InputStream inputstream, Result failureflag)
    {
        path = s;
        first = inputstream;
        listener = failureflag;
    }

    @Override
    public void run()
        throws FileNotFoundException
    {
        // If path cannot be opened, this throws FileNotFoundException before any comparison, and
        // listener is left as the caller set it.
        DataInputStream datainputstream = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
        FileUtils2.closeAfter(datainputstream, new StreamCompareTask(this, datainputstream));
    }
}
