/*
 * Panel on the retained-size base that groups a heap snapshot's objects by module and app domain
 * and adds a Classes column. Module rows come from groupAt, and expansion goes through hasChildren
 * and expandGroup, which return the app domain key for a module. Class counts come from a lazy
 * index built on the first count request and reused afterwards, keyed by file-key id. Whether the
 * object set is full decides both which index map answers a count and whether the last column is
 * shown.
 */
package com.alvero.heap.dominators;

import com.alvero.snapshot.BitIterator;
import com.alvero.heap.model.AppDomainKey;
import com.alvero.heap.model.FileKey;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SizedKey;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.HelpHint;
import com.alvero.ui.ProfilingModeHelpTopics;
import com.alvero.export.ExportName;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.n.r.retention.RetainedNode;
import com.alvero.n.r.retention.RetainedQueue;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.util.Asserts;
import com.alvero.util.LongIntMultiMap;

import java.util.ArrayList;

public final class ModulesView extends AbstractRetainedSizePanel {
  /**
   * Both stay null until buildIndex runs; a non-null modules marks the index as built.
   */
  private LongIntMultiMap modules;
  private LongIntMultiMap domains;

  public ModulesView(HeapSnapshot heap, SnapshotObject objects) {
    super("Module", heap, objects, "clr-modules", createInfo());
    // hide the last column unless the object set is full
    if (!this.objects.isFull()) {
      int count = table.getDataModel().getColumnCount();
      table.getDataModel().getColumn(count - 1).resizable = false;
      table.setColumnVisible(count - 1, false);
    }
    table.expandTwoLevels();
  }

  private static ExportName createInfo() {
    ExportName info = new ExportName("Domains and modules");
    info.visible = true;
    return info;
  }

  private void buildIndex() {
    // Builds only once: later calls return early, so the index reflects the object set seen on
    // first use.
    if (modules != null) return;
    modules = new LongIntMultiMap();
    domains = new LongIntMultiMap();
    for (BitIterator bit = objects.iterator(); bit.advance();) {
      int obj = bit.getCurrent();
      // Class objects are filed in domains under their file-key id with their own index; any other
      // object goes in modules under its file-key id with its dominator index.
      if (snapshot.isClassObject(obj)) {
        FileKey clazz = snapshot.getFileKey(obj);
        domains.addValue(clazz.getId(), obj);
      } else {
        FileKey method = snapshot.getFileKey(obj);
        int module = snapshot.getDominator(obj);
        modules.addValue(method.getId(), module);
      }
    }
  }

  @Override
  public RetainedQueue<SizedKey> createSizeCalculator(SnapshotObject objects) {
    return objects.getSnapshot().getReferenceIndex(objects);
  }

  public FileKey getModule(int index) {
    FileKey key = snapshot.getFileKey(index);
    if (key == null) throw new IllegalStateException("Method must not return null");
    return key;
  }

  protected boolean isDomain(SizedKey loader) {
    return loader instanceof AppDomainKey;
  }

  @Override
  protected boolean usesBiggestFinder() {
    return true;
  }

  protected SizedKey[] getChildren(SizedKey loader) {
    if (loader == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // Only FileKey nodes are accepted; any other type fails the assertion before the cast.
    if (!(loader instanceof FileKey)) Asserts.fail();
    FileKey module = (FileKey) loader;
    // The result always holds exactly one entry, the app domain key that the snapshot gives for
    // this module.
    AppDomainKey[] key = new AppDomainKey[] { objects.getSnapshot().getAppDomainKey(module) };
    return key;
  }

  public String getLocation(SizedKey loader) {
    if (loader instanceof FileKey)
      return "Loaded from '" + ((FileKey) loader).getFileName() + "'";
    else
      return "Loaded in '" + ((AppDomainKey) loader).getName() + "'";
  }

  public String getDetails(SizedKey loader) {
    if (loader instanceof FileKey)
      return "Loaded from '" + ((FileKey) loader).getPath() + "'";
    else {
      AppDomainKey domain = (AppDomainKey) loader;
      // Example: a domain named Main with appPath /app gives "Loaded in 'Main (/app)'", and
      // without appPath it gives "Loaded in 'Main'".
      if (domain.appPath == null)
        return "Loaded in '" + domain.getName() + "'";
      else
        return "Loaded in '" + domain.getName() + " (" + domain.appPath + ")'";
    }
  }

  @Override
  public void addColumns(ArrayList columns) {
    columns.add(new ColumnDefinition("Classes", new ObjectValueComparator(this),
        new ReferrerAdapter(this), "Number of classes loaded from this module"));
  }

  private int countClasses(FileKey module) {
    if (module == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    buildIndex();
    long id = module.getId();
    // A full object set reads the class-object map and any other set reads the map built from
    // non-class objects; for example, module id 7 with three class objects yields 3 when the set
    // is full.
    return objects.isFull() ? domains.getCount(id) : modules.getCount(id);
  }

  int valueOf(ObjectRecord row) {
    if (row.target instanceof FileKey) {
      return countClasses((FileKey) row.target);
    } else {
      // Any non-FileKey row is taken as an app domain, and its count is summed over its modules;
      // for example, two modules with 3 and 4 classes give 7.
      FileKey[] methods = snapshot.getFileKeys((AppDomainKey) row.target);
      int total = 0;
      for (FileKey method : methods)
        total += countClasses(method);
      return total;
    }
  }

  @Override
  protected HelpHint createHint() {
    return new HelpHint(ProfilingModeHelpTopics.modules, "Domains and modules");
  }

  public String getTooltip(SizedKey loader) {
    return null;
  }

  @Override
  public String groupName(RetainedNode obj) {
    // The group name uses the full-path text, and the description uses the shorter file-name text.
    return getDetails((SizedKey) obj);
  }

  @Override
  public String groupDescription(RetainedNode obj) {
    return getLocation((SizedKey) obj);
  }

  @Override
  public String groupTooltip(RetainedNode obj) {
    return getTooltip((SizedKey) obj);
  }

  @Override
  protected RetainedNode[] expandGroup(RetainedNode obj) {
    if (obj == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    return getChildren((SizedKey) obj);
  }

  @Override
  protected boolean hasChildren(RetainedNode entry) {
    return isDomain((SizedKey) entry);
  }

  @Override
  public RetainedNode groupAt(int i) {
    FileKey group = getModule(i);
    if (group == null) throw new IllegalStateException("Method must not return null");
    return group;
  }
}
