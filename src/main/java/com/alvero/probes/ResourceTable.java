/*
 * Extends Table with a resource column that is always present and a name column that exists only
 * when a column name is given. Both constructors pass 0 as the table's third argument and differ
 * only in whether the parent is a table or a probe class.
 */
package com.alvero.probes;

/**
 * The table of a resource registry's resources: the resource object and, when the registry names
 * its resources, the name under the given column name.
 */
public final class ResourceTable<T> extends Table {
  private final ObjectColumn<T> myResource = new ObjectColumn<T>("Resource");
  private final StringColumn myResourceName;

  public ResourceTable(Table parentTable, String tableName, String nameColumnName) {
    super(parentTable, tableName, 0);
    // A null column name leaves the table without a name column.
    myResourceName = nameColumnName == null ? null : new StringColumn(nameColumnName);
  }

  public ResourceTable(Class<?> probeClass, String tableName, String nameColumnName) {
    super(probeClass, tableName, 0);
    myResourceName = nameColumnName == null ? null : new StringColumn(nameColumnName);
  }

  @Override
  protected boolean acceptNullColumns() {
    return true;
  }

  public void setResourceObject(int row, T resource) {
    myResource.setValue(row, resource);
  }

  public boolean hasResourceName() {
    return myResourceName != null;
  }

  /**
   * Call only when hasResourceName is true; otherwise myResourceName is null and this throws
   * NullPointerException.
   */
  public void setResourceName(int row, String name) {
    myResourceName.setValue(row, name);
  }
}
