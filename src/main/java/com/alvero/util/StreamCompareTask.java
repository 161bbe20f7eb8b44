/*
 * Compares outer.first with stream chunk by chunk and sets outer.listener to false at the first
 * differing byte. If no difference is found, listener is left untouched.
 */
package com.alvero.util;

import java.io.DataInputStream;
import java.io.IOException;

class StreamCompareTask
    implements IoTask
{

    final DataInputStream stream;
    final FileCompareTask outer;

    StreamCompareTask(FileCompareTask filecomparetask, DataInputStream datainputstream)
    {
        outer = filecomparetask;
        stream = datainputstream;
    }

    @Override
    public void run()
        throws IOException
    {
        byte buffer[] = new byte[0x20000];
        byte otherBuffer[] = new byte[buffer.length];
        int i;
        while((i = outer.first.read(buffer)) != -1) 
        {
            // Reads exactly as many bytes as the first stream returned, for example 4096 when its
            // read filled 4096 of the 131072-byte buffer. If stream ends sooner, readFully throws
            // EOFException.
            stream.readFully(otherBuffer, 0, i);
            for(int j = 0; j < i; j++)
                if(buffer[j] != otherBuffer[j])
                {
                    outer.listener.set(false);
                    return;
                }

        }
    }
}
