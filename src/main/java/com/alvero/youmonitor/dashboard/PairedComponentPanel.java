package com.alvero.youmonitor.dashboard;

import com.alvero.ui.Spacing;
import com.alvero.util.Assertions;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A panel laying out pairs of components in two columns, split in the middle of its width.
 */
public final class PairedComponentPanel extends JPanel
{
  /**
   * The two parallel columns for pairs.
   */
  private final ArrayList<ComponentPair> pairs = new ArrayList<ComponentPair>();


  public PairedComponentPanel()
  {
    // With a null layout manager, positions come only from doLayout.
    super(null);
  }

  /**
   * Both components become children and are kept as one row; rows follow call order.
   */
  public void addPair(JComponent p1, JComponent p2)
  {
    if (p1 == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (p2 == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    add(p1);
    add(p2);
    
    pairs.add(new ComponentPair(p1, p2));
  }

  
  /**
   * Adds one row per builder row, with the label on the left and its value on the right.
   */
  public void addAllPairs(StatsPanelBuilder pairs)
  {
    if (pairs == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    for (int i = 0, count = pairs.getRowCount(); i < count; i++)
    {
      addPair(pairs.getLabel(i), pairs.getValueComponent(i));
    }
  }

  
  /**
   * See {@link JComponent#getPreferredSize()}.
   */
  @Override
  public Dimension getPreferredSize()
  {
    // Width is the widest row: left width, plus one spacing unit, plus right width. Height is the
    // sum of row heights plus half a unit between rows; rows of 20 and 30 with a 4-pixel half unit
    // give 54.
    int prefWidth = 0;
    int prefHeight = 0;
    
    for (int i = 0, n = pairs.size(); i < n; i++)
    {
      int separatorHeight = i > 0 ? Spacing.toPixels(0.5) : 0;
      int prefYPos = prefHeight + separatorHeight;
      ComponentPair pair = pairs.get(i);
      
      Dimension leftCreator = pair.first.getPreferredSize();
      Dimension rightCreator = pair.second.getPreferredSize();
      prefWidth = Math.max(prefWidth, leftCreator.width + Spacing.toPixels(1) + rightCreator.width);
      prefHeight = prefYPos + Math.max(leftCreator.height, rightCreator.height);
    }
    
    return new Dimension(prefWidth, prefHeight);
  }
  
  
  @Override
  public void doLayout()
  {
    // available free width of the container
    int freeWidth = getWidth();
    
    // x-right border of left column
    int leftColumnWidth = freeWidth / 2 - Spacing.toPixels(1);
    
    // x-left border of right column
    int rightColumnX = leftColumnWidth + Spacing.toPixels(1);

    // for the next pair
    int prefHeight = 0;
    
    // now we rebuild the whole form
    int pairsNumber = pairs.size();
    
    for (int i = 0; i < pairsNumber; i++)
    {
      // a gap between the current pair and the previous one
      int separatorHeight = i > 0 ? Spacing.toPixels(0.5) : 0;

      int prefYPos = prefHeight + separatorHeight;
      
      // now we lay out the group pair, centering both components vertically in the row
      ComponentPair pair = pairs.get(i);
      
      Dimension leftCreator = pair.first.getPreferredSize();
      Dimension rightCreator = pair.second.getPreferredSize();
      // Each row is as tall as its taller component, and the shorter one is offset by half the
      // difference.
      int maxHeight = Math.max(leftCreator.height, rightCreator.height);
      
      // The left component is right-aligned against its column edge, held at x 0 when it is wider
      // than the column.
      int leftX = Math.max(leftColumnWidth - leftCreator.width, 0);
      int leftY = prefYPos + Assertions.round(((double)maxHeight - leftCreator.height) / 2);
      // The width reaches one pixel past the left column edge.
      pair.first.setBounds(leftX, leftY, leftColumnWidth - leftX + 1, leftCreator.height);

      // The right component keeps its preferred width unless that would pass the panel's right
      // edge.
      int rightX2 = Math.min(rightColumnX + rightCreator.width, freeWidth);
      int rightY2 = prefYPos + Assertions.round(((double)maxHeight - rightCreator.height) / 2);
      pair.second.setBounds(rightColumnX, rightY2, rightX2 - rightColumnX + 1, rightCreator.height);

      // the next row starts below this one
      prefHeight = prefYPos + maxHeight;
    }
  }
}
