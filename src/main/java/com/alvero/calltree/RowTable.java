/*
 * Abstract filtered tree model that starts from an empty RowData array.
 */
package com.alvero.calltree;

import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.RowFilter;

public abstract class RowTable extends FilteredTreeModel
{
  protected RowTable( RowFilter<? super RowData> presentation )
  {
    super(RowData.EMPTY4, presentation);
  }
}
