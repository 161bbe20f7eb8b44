/*
 * How a captured snapshot reaches this machine: it is left on the host, or it is transferred
 * uncompressed or compressed.
 */
package com.alvero.n.triggers;

public enum TransferMode {
  NO_TRANSFER,
  TRANSFER,
  TRANSFER_COMPRESSED
}
