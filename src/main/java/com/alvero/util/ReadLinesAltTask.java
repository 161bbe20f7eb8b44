/*
 * Appends each line from the reader to the list, without its line terminator, until readLine
 * returns null at end of input. Entries already in the list are kept.
 */
package com.alvero.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

final class ReadLinesAltTask
    implements IoTask
{

    final BufferedReader reader;
    final ArrayList lines;

    ReadLinesAltTask(BufferedReader bufferedreader, ArrayList arraylist)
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
