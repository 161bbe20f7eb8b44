/*
 * Builds one group's rows: an optional title row, then one row per item. NamedItem rows are shown
 * as new hyperlinks, and those items are also appended to the shared entries list in group order.
 * RecordingInfo items supply their own node, and any other item type is rejected with
 * IllegalArgumentException.
 */
package com.alvero.n.sidebar;

import com.alvero.snapshot.ConfigProperties;
import com.alvero.ui.Hyperlink;

import java.awt.GridBagLayout;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

final class SectionPanel extends JPanel {
  /**
   * Read once when the class loads; false by default, which puts spinners right after the row
   * content.
   */
  static final boolean progressRight = ConfigProperties.getBoolean("yjp.progress.right", false);

  public SectionPanel(ItemGroup group, ArrayList<NamedItem> entries) {
    super(new GridBagLayout());
    if (group == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (entries == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    final RowBuilder builder = new RowBuilder(this, null);
    JComponent title = group.createTitle();
    if (title != null) {
      builder.addRow(group, title, false, 0.7f);
    }
    for (int i = 0; i < group.items.length; i++) {
      Item item = group.items[i];
      JComponent row;
      if (item instanceof NamedItem) {
        NamedItem entry = (NamedItem) item;
        entry.view = new Hyperlink(entry.name);
        entries.add(entry);
        row = entry.view;
      } else if (item instanceof RecordingInfo) {
        row = ((RecordingInfo) item).buildNode();
      } else {
        throw new IllegalArgumentException("Unknown item: " + item);
      }
      // Item rows are indented only when the group has a title.
      builder.addRow(item, row, title != null, item instanceof RecordingInfo ? 1.0f : 0.7f);
    }
    setOpaque(false);
  }

  static IndentLabel createSpacer() {
    return new IndentLabel(1);
  }
}
