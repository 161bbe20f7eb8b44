/*
 * A single I/O step that may throw IOException, passed around as an object.
 */
package com.alvero.util;

import java.io.IOException;

public interface IoTask
{

    void run()
        throws IOException;
}
