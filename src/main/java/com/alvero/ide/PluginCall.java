/*
 * One request and its reply exchanged with the IDE plugin.
 */
package com.alvero.ide;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

interface PluginCall {
   /**
    * Runs over a connection opened by the caller, which converts any IOException thrown here.
    */
   void perform(DataInputStream in, DataOutputStream out) throws IOException;
}
