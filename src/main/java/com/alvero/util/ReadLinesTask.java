/*
 * Adds every remaining line of the reader to the end of the list, stripped of terminators,
 * stopping when readLine returns null.
 */
package com.alvero.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

final class ReadLinesTask
    implements IoTask
{

    final BufferedReader reader;
    final ArrayList lines;

    ReadLinesTask(BufferedReader bufferedreader, ArrayList arraylist)
    {
        reader = bufferedreader;
        lines = arraylist;
    }

    @Override
    public void run()
        throws IOException
    {
        String s;
        for(; (s = reader.readLine()) != null; lines.add(s));
    }
}
