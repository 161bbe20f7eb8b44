/*
 * Each group holds the ids of the non-serializable objects found under one attribute key. It also
 * holds a title built from that key and the reference filter used to find them, which
 * HttpSessionPathsView passes to its paths explorer.
 */
package com.alvero.inspections;

import com.alvero.heap.model.ReferenceFilter;
import com.alvero.ui.RichTextBuilder;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.deadlock.Formats;

/**
 * Group of non-serializable objects found inside
 * one HTTP session attribute
 */
public final class SessionAttributeGroup extends ChunkEntry {
  public final ReferenceFilter filter;

  public SessionAttributeGroup(final String attributeValue, final int[] objectIds, final ReferenceFilter rp) {
    // The size is passed as 0 and the descriptor as null, unlike ClassGroup, which supplies both.
    super(buildTitle(attributeValue), objectIds, 0, null);
    if (rp == null)
      throw new IllegalArgumentException("Parameter 3 must not be null");
    filter = rp;
  }
  
  @Override
  protected String describeRange (final int minCount, final int maxCount) {
    // The range label shows only the maximum count, for example 7 objects.
    return Formats.formatCountWithUnit(maxCount, "object");
  }


  /**
   * For the key user the title reads: Non-serializable objects inside attribute "user", with the
   * key coloured as a string value and set in quotes.
   */
  private static RichTextBuilder buildTitle(final String attributeValue) {
    final RichTextBuilder rt = new RichTextBuilder();
    rt.appendText("Non-serializable objects inside attribute");
    rt.appendSpacing(Spacing.small);
    rt.appendText("\"");
    rt.appendColored(attributeValue, StyledColor.STRING_VALUE);
    rt.appendText("\"");
    return rt;
  }
}
