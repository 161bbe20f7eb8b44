/*
 * Records open and close events of resources of type T in event tables, with each resource held as
 * a row of a resource table that can reference a parent registry's resource table. An open is a
 * two-step pair: openOnEnterImpl reserves a resource row and an open row and packs both into one
 * long ID. openOnExitImpl unpacks that ID and either fills in the rows, maps the resource and ends
 * the open event, or deletes both rows. closeOnEnter and closeOnExit likewise pair on a close row.
 * getOrCreate registers resources first met outside an open, asking the parent registry for the
 * parent's row as needed.
 */
package com.alvero.probes;

import com.alvero.runtime.CallbackProxy;
import com.alvero.util.Asserts;

public abstract class ResourceRegistry<T, P> {
  /**
   * Maps each resource, and any alias from mapAlias, to its resource-table row; getOrCreate treats
   * a 0 result from get as not mapped.
   */
  private final ObjectRowIndexMap<T> myResource2Row;
  /**
   * Holds resources already closed or whose open threw; closeOnEnter deletes its close row when
   * addFirst on this set returns false.
   */
  private final ObjectSet<T> myClosedResources;

  private final ResourceRegistry<P, ?> myParent;
  private final ResourceTable<T> myResourceTable;
  private final Table myOpenTable;
  private final Table myCloseTable;

  final Class<?> myProbeClass;

  protected ResourceRegistry(Class<?> probeClass, ResourceRegistry<P, ?> parent, String resourceTableName, String resourceTableGroupName) {
    if (probeClass == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (resourceTableName == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }

    myResource2Row = new ObjectRowIndexMap<T>();
    myClosedResources = new ObjectSet<T>();

    myProbeClass = probeClass;
    myParent = parent;
    // A child registry builds its resource table on the parent's resource table; openOnExitImpl
    // then stores the parent's row in that table's foreign key column.
    if (parent != null) {
      myResourceTable = new ResourceTable<T>(parent.myResourceTable, resourceTableName, resourceTableGroupName);
    } else {
      myResourceTable = new ResourceTable<T>(probeClass, resourceTableName, resourceTableGroupName);
    }
    // Both event tables are built on the resource table, so the Table constructor gives each a
    // foreign key column to the resource row; the empty anonymous subclasses declare no further
    // column fields.
    myOpenTable = new Table(myResourceTable, "Open", Table.MASK_FOR_LASTING_EVENTS) {};
    myCloseTable = new Table(myResourceTable, "Close", Table.MASK_FOR_LASTING_EVENTS) {};
  }

  protected final long openOnEnterImpl() {
    // The resource row comes first; if the open row then fails, the resource row is deleted so it
    // is not left behind, and the ID 0 makes openOnExitImpl do nothing.
    int resourceRow = myResourceTable.createRow();
    if (Table.shouldIgnoreRow(resourceRow)) {
      return 0;
    }
    int openRow = myOpenTable.createRow();
    if (Table.shouldIgnoreRow(openRow)) {
      myResourceTable.deleteRow(resourceRow);
      return 0;
    }
    return composeResourceID(openRow, resourceRow);
  }

  protected int openOnExitImpl(long resourceID, String resourceName, T resource, P parentResource, Throwable thrown, FailedEventPolicy failedEventPolicy) {
    if (failedEventPolicy == null) {
      throw new IllegalArgumentException("Parameter 6 must not be null");
    }
    // A parent resource must be given exactly when this registry has a parent.
    if ((parentResource == null) != (myParent == null)) {
      Asserts.fail();
    }
    int openRow = getOpenRow(resourceID);
    int resourceRow = getResourceRow(resourceID);
    // With no resource object, both reserved rows are deleted.
    if (resource == null) {
      myOpenTable.deleteRow(openRow);
      myResourceTable.deleteRow(resourceRow);
      return 0;
    }
    // Catches ID 0 from openOnEnterImpl and a failed row creation inside getOrCreate.
    if (Table.shouldIgnoreRow(resourceRow)) {
      return 0;
    }

    if (thrown != null && failedEventPolicy == FailedEventPolicy.DISCARD) {
      // disable closeOnEnter when an exception is thrown by open method
      myClosedResources.add(resource);
      myOpenTable.deleteRow(openRow);
      myResourceTable.deleteRow(resourceRow);
      return 0;
    }
    
    // The parent resource gets a row on demand and that row becomes this row's foreign key; if no
    // row comes back, a warning is logged and both rows are dropped.
    if (myParent != null) {
      int parentRow = myParent.getOrCreate(parentResource);
      if (parentRow == 0) {
        CallbackProxy.getInstance().messageToLogFile("warning: cannot get row:\n" + "  resource: " + resource + "\n  parent resource: " + parentResource);
        myOpenTable.deleteRow(openRow);
        myResourceTable.deleteRow(resourceRow);
        return 0;
      }
      myResourceTable.myFKColumn.setValue(resourceRow, parentRow);
    }

    // When putFirst returns false the resource is not mapped to this row, so both rows are dropped
    // and 0 returned.
    if (!myResource2Row.putFirst(resource, resourceRow)) {
      myOpenTable.deleteRow(openRow);
      myResourceTable.deleteRow(resourceRow);
      return 0;
    }

    // Under the other policy the rows are kept, but the resource is still marked closed.
    if (thrown != null) {
      // disable closeOnEnter when an exception is thrown by open method
      myClosedResources.add(resource);
    }
    myResourceTable.setResourceObject(resourceRow, resource);
    if (myResourceTable.hasResourceName()) {
      myResourceTable.setResourceName(resourceRow, getResourceName(resourceName, resource));
    }
    // For getOrCreate the open row is 0, which closeRow ignores.
    myOpenTable.myFKColumn.setValue(openRow, resourceRow);
    myOpenTable.closeRow(openRow, thrown);
    return resourceRow;
  }

  public int closeOnEnter(T resource) {
    if (resource == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Order matters: the close row is reserved, then the resource is marked closed, so a repeated
    // close, or a close after a failed open, returns 0 and deletes its close row.
    int closeRow = myCloseTable.createRow();
    if (Table.shouldIgnoreRow(closeRow)) {
      return 0; // row was not created
    }
    if (!myClosedResources.addFirst(resource)) {
      myCloseTable.deleteRow(closeRow);
      return 0;
    }

    // A resource never seen by an open is registered here with open row 0.
    int resourceRow = getOrCreate(resource);
    if (Table.shouldIgnoreRow(resourceRow)) {
      myCloseTable.deleteRow(closeRow);
      return 0;      
    }
    // The returned close row is what closeOnExit must later receive to end the event.
    myCloseTable.myFKColumn.setValue(closeRow, resourceRow);
    return closeRow;
  }

  public void closeOnExit(int closeRow, Throwable failure) {
    myCloseTable.closeRow(closeRow, failure);
  }

  public void setOpenException(int openRow, Throwable thrown) {
    myOpenTable.setEventTableRowException(openRow, thrown);
  }

  public ResourceTable<T> getResourceTable() {
    ResourceTable myResourceTable = this.myResourceTable;
    if (myResourceTable == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return myResourceTable;
  }

  /**
   * Returns null here, so for a registry with a parent getOrCreate returns 0 unless a subclass
   * overrides this.
   */
  protected P retrieveParent(T resource) {
    if (resource == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return null;
  }

  public int get(T resource) {
    return myResource2Row.get(resource);
  }

  public int getOrCreate(T resource) {
    // For an unmapped resource: find its parent (an exception counts as none), make sure the
    // parent has a row, then run the open-exit path with open row 0, a fresh resource row, DISCARD
    // and no exception.
    int row = myResource2Row.get(resource);
    if (row != 0) {
      return row;
    }
    P parentResource = null;
    if (myParent != null) {
      try { parentResource = retrieveParent(resource); } catch (Throwable thrown) {}
      if (parentResource == null) {
        return 0;
      }
      // The result is not checked here; openOnExitImpl asks the parent again and gets the mapped
      // row or 0.
      myParent.getOrCreate(parentResource);
    }
    return openOnExitImpl(composeResourceID(0, myResourceTable.createRow()),
                          null, resource, parentResource, null, FailedEventPolicy.DISCARD);
  }

  /**
   * An explicit name wins; otherwise retrieveResourceName is asked, and any exception it throws
   * yields null.
   */
  private String getResourceName(String resourceName, T resource) {
    if (resource == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (resourceName != null) {
      return resourceName;
    }
    String name = null;
    try { name = retrieveResourceName(resource); } catch (Throwable thrown) {}
    return name;
  }

  protected String retrieveResourceName(T resource) {
    if (resource == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return null;
  }

  /**
   * The alias shares the resource's row, so get and getOrCreate on the alias resolve to that row.
   */
  public void mapAlias(T resource, T alias) {
    if (resource == null || alias == null) {
      return;
    }
    int row = getOrCreate(resource);
    if (Table.shouldIgnoreRow(row)) {
      return;
    }
    myResource2Row.putFirst(alias, row);
  }

  /**
   * The open row sits in the low 32 bits and the resource row in the high 32: openRow 5 and
   * resourceRow 3 give (3 << 32) | 5 = 12884901893, from which getOpenRow and getResourceRow
   * recover 5 and 3; the mask stops a negative openRow from spilling into the high half.
   */
  private static long composeResourceID(int openRow, int resourceRow) {
    return ((long) openRow & 0x0000FFFFFFFFL) | ((long) resourceRow << 32);
  }

  public static int getOpenRow(long resourceID) {
    return (int) resourceID;
  }

  private static int getResourceRow(long resourceID) {
    return (int) (resourceID >> 32);
  }
}
