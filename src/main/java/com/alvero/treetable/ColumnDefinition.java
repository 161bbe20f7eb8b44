/*
 * Describes one tree-table column: its header name, an optional comparator, its cell renderer, an
 * optional description, and mutable sort and width settings. Every public constructor delegates to
 * the private one, which rejects a null name or renderer and any sort order other than -1 or 1.
 * The constructors differ only in their defaults: the three-argument form gives sort order 1 and
 * width 1, the description forms give -1 and 0, and the MatchMode form picks 1 only for TEXT.
 * withSortOrder changes this instance and returns it for chaining.
 */
package com.alvero.treetable;

import com.alvero.snapshot.ProfileMetric;
import com.alvero.util.UnexpectedValueException;

import java.util.Comparator;

import javax.swing.table.TableColumn;

/** <p>Column definition for tree table.</p>
 */
@SuppressWarnings({"PublicField"})
public final class ColumnDefinition<T> {
  public final String name;
  // May be null, since no constructor checks it.
  private final Comparator<? super T> comparator;
  public final CellRenderer2<? super T> valueType;
  // No constructor sets this, so it starts null until it is assigned directly.
  public ValueRenderer<T> renderer;

  final String description;
  // Package-private and left null by every constructor.
  TableColumn tableColumn;

  public int sortOrder;
  public int preferredWidth;
  public int sortPriority = -1;
  public boolean sortable = true;
  public boolean resizable = true;

  private ColumnDefinition(String name, Comparator<? super T> comparator, CellRenderer2<? super T> valueType, String description, int sortOrder, int preferredWidth) {
    if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (valueType == null) throw new IllegalArgumentException("Parameter 3 must not be null");
    // Only -1 and 1 pass this check; for example, 0 throws UnexpectedValueException carrying the
    // rejected value.
    if (sortOrder != -1 && sortOrder != 1)
      throw new UnexpectedValueException (sortOrder);
    this.name = name;
    this.comparator = comparator;
    this.valueType = valueType;
    this.description = description;
    this.sortOrder = sortOrder;
    this.preferredWidth = preferredWidth;
  }

  public ColumnDefinition(String name, Comparator<? super T> comparator, CellRenderer2<? super T> valueType) {
    this(name, comparator, valueType, null, 1, 1);
    if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (valueType == null) throw new IllegalArgumentException("Parameter 3 must not be null");
  }

  public ColumnDefinition(String name, Comparator<? super T> comparator, CellRenderer2<? super T> valueType, String description) {
    this(name, comparator, valueType, description, -1, 0);
    if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (valueType == null) throw new IllegalArgumentException("Parameter 3 must not be null");
  }

  public ColumnDefinition(String name, Comparator<? super T> comparator, CellRenderer2<? super T> valueType, String description, MatchMode matchMode) {
    // Example: MatchMode.TEXT gives sort order 1 and any other mode gives -1; a null mode reaches
    // this comparison first and is rejected only after delegation returns.
    this(name, comparator, valueType, description, matchMode == MatchMode.TEXT ? 1 : -1, 0);
    if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (valueType == null) throw new IllegalArgumentException("Parameter 3 must not be null");
    if (matchMode == null) throw new IllegalArgumentException("Parameter 5 must not be null");
  }

  public ColumnDefinition(ProfileMetric metric, Comparator<? super T> comparator, CellRenderer2<? super T> valueType) {
    // The name comes from the metric value and the description from the metric; sort order is -1,
    // width 0. The private constructor checks valueType.
    this(requireMetric(metric).getValue(), comparator, valueType, metric.getDescription(), -1, 0);
  }

  // Called inside the this(...) argument list, because no statement may come before a this call;
  // this way a null metric is rejected before getValue() is invoked on it.
  private static ProfileMetric requireMetric(ProfileMetric metric) {
    if (metric == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    return metric;
  }

  @SuppressWarnings({"SameParameterValue"})
  public final Comparator<? super T> getComparator() {
    return comparator;
  }

  @SuppressWarnings({"SameParameterValue"})
  public ColumnDefinition<T> withSortOrder(int sortOrder) {
    // The value is stored as given, because the -1/1 check applies only at construction.
    this.sortOrder = sortOrder;
    if (this == null) throw new IllegalStateException("Method must not return null");
    return this;
  }
}
