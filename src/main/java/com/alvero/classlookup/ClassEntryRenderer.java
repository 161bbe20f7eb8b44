/*
 * Renders one class search result as a list row: a class icon, the class display name, then a
 * bracketed summary of package, instance count and total size. The class name is looked up in the
 * heap snapshot by the match's class id. The counts come as text already formatted inside the
 * ClassMatch. The list calls renderValue for each row, and renderValue hands the value to
 * renderEntry.
 */
package com.alvero.classlookup;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.deobfuscator.ClassName;
import com.alvero.ui.ListItemRenderer;
import com.alvero.ui.Spacing;
import com.alvero.ui.Icons;
import com.alvero.ui.StyledColor;

/**
 * Holds the snapshot so names are resolved at paint time rather than copied into each match.
 */
final class ClassEntryRenderer extends ListItemRenderer
{
  private final HeapSnapshot snapshot;

  public ClassEntryRenderer(final HeapSnapshot snapshot)
  {
    if (snapshot == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    this.snapshot = snapshot;
  }

  protected void renderEntry(final ClassMatch element)
  {
    if (element == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    addIcon(Icons.classType);
    addGap(Spacing.small);

    // The name is looked up again on every repaint, so the class id must stay valid in this
    // snapshot.
    final ClassName classDescriptor = snapshot.getClass(element.classId)
      .getNode()
      .getName();
    appendStyled(classDescriptor.getDisplayName(), StyledColor.PRIMARY);

    appendStyled(" [", StyledColor.SECONDARY);

    // An empty package name, for example a class in the default package, skips both the package
    // text and its separator, giving "Foo [3 instances; 96 bytes]".
    final String description = classDescriptor.getPackageName();
    if (!description.isEmpty()) {
      appendStyled(description, StyledColor.SECONDARY);
      appendStyled("; ", StyledColor.SECONDARY);
    }

    appendStyled(element.countText, StyledColor.SECONDARY);

    // Trace: 0 gives "Foo [0 instances]" with no size, 1 gives "Foo [pkg; 1 instance; 24 bytes]",
    // and 5 uses the plural and then appends the size.
    final boolean hasInstances = element.instanceCount != 0;
    if (element.instanceCount == 1)
      appendStyled(" instance; ", StyledColor.SECONDARY);
    else
      appendStyled(hasInstances ? " instances; " : " instances]", StyledColor.SECONDARY);

    if (hasInstances) {
      appendStyled(element.sizeText, StyledColor.SECONDARY);
      appendStyled(" bytes]", StyledColor.SECONDARY);
    }
  }

  @Override
  protected void renderValue(final Object value)
  {
    if (value == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    // The cast assumes every value in the list is a ClassMatch, which holds for lists filled by
    // ClassMatcher.
    renderEntry((ClassMatch) value);
  }
}
