/*
 * Passes the entire array to the buffered stream in one write; nothing here flushes it, so the
 * data may remain buffered.
 */
package com.alvero.util;

import java.io.BufferedOutputStream;
import java.io.IOException;

final class WriteBytesTask
    implements IoTask
{

    final BufferedOutputStream stream;
    final byte bytes[];

    WriteBytesTask(BufferedOutputStream bufferedoutputstream, byte data[])
    {
        stream = bufferedoutputstream;
        bytes = data;
    }

    @Override
    public void run()
        throws IOException
    {
        stream.write(bytes);
    }
}
