/*
 * Writes the whole array into the buffered stream. The bytes may stay in its buffer until the
 * stream is flushed or closed elsewhere.
 */
package com.alvero.util;

import java.io.BufferedOutputStream;
import java.io.IOException;

final class WriteBytesAltTask
    implements IoTask
{

    final BufferedOutputStream stream;
    final byte bytes[];

    WriteBytesAltTask(BufferedOutputStream bufferedoutputstream, byte data[])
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
