/*
 * Fills the whole byte array from the stream; DataInputStream.readFully throws EOFException if the
 * stream ends first.
 */
package com.alvero.util;

import java.io.DataInputStream;
import java.io.IOException;

final class ReadFullyTask
    implements IoTask
{

    final DataInputStream stream;
    final byte bytes[];

    ReadFullyTask(DataInputStream datainputstream, byte data[])
    {
        stream = datainputstream;
        bytes = data;
    }

    @Override
    public void run()
        throws IOException
    {
        stream.readFully(bytes);
    }
}
