/*
 * Lets a column renderer write its own export text for a given format.
 */
package com.alvero.export;

public interface Renderable {

  int getOffset();

  void appendText(ExportFormat format, StringBuilder builder);

}
