/*
 * Creates the six header columns in display order (title, count, icon, head, body and footer),
 * each keeping this set as its owner, and exposes them as one array.
 */
package com.alvero.ui.timeline;

import com.alvero.treetable.HorizontalAlignment;
import com.alvero.util.ArrayUtil;

final class ColumnSet {

  private final Column[] columns;

  public ColumnSet() {
    final TitleColumn titleColumn = new TitleColumn(this);

    final Column countColumn = new CountColumn(this);
    countColumn.setAlignment(HorizontalAlignment.RIGHT);

    final Column iconColumn = new IconColumn(this);
    // The icon column starts hidden and has no minimum width, so it can shrink to nothing.
    iconColumn.setMinWidth(0);
    iconColumn.setVisible(false);

    final HeadViewFactory headViewFactory = new HeadViewFactory(this);
    final BodyViewFactory bodyViewFactory = new BodyViewFactory(this);
    final FooterViewFactory footerViewFactory = new FooterViewFactory(this);

    columns = ArrayUtil.asArray(new Column[] {
        titleColumn, countColumn, iconColumn, headViewFactory, bodyViewFactory, footerViewFactory
    });

    // Here the last column is the footer view factory, and its maximum width becomes zero.
    columns[columns.length - 1].setMaxWidth(0);
  }

  public final Column[] getColumns() {
    if (columns == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return columns;
  }
}
