/*
 * Clipboard payload that holds one non-null object and offers it under the flavors of
 * TableTransferHandler.
 */
package com.alvero.actions;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Arrays;

final class StringTransferable implements Transferable {

  private final Object content;

  public StringTransferable(Object content) {
    if (content == null) {
      throw new IllegalArgumentException();
    }

    this.content = content;
  }

  /**
   * The flavor is not checked: the same content is returned for any request.
   */
  public Object getTransferData(DataFlavor flavor) {
    return content;
  }

  public DataFlavor[] getTransferDataFlavors() {
    return TableTransferHandler.flavors;
  }

  public boolean isDataFlavorSupported(DataFlavor flavor) {
    // Matching uses equals, so a separately created but equal DataFlavor also matches.
    return Arrays.stream(TableTransferHandler.flavors).anyMatch(f -> f.equals(flavor));
  }

}
