/*
 * Extends component-based lookup with accessors for profiler data: the tabbed pane and profiler
 * panel around the component, the snapshot databases they hold, and the heap objects, call frames,
 * methods, threads and class names placed in the context. tabbedPane and tree are either preset by
 * the factory or resolved lazily from ancestors. Several accessors, such as getFirstRecordSet and
 * getClassName, fall back through sources in a fixed order.
 */
package com.alvero.n.binding;

import com.alvero.actions.CompareSnapshotsAction;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.MethodProbe;
import com.alvero.snapshot.ProfileThread;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.database.MethodTimeCalculator;
import com.alvero.heap.model.ClassLoaderNode;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.ObjectId;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.DisplayItem;
import com.alvero.ui.ProfilerPanel;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.TabbedPane;
import com.alvero.n.menu.AppFrame;
import com.alvero.util.Asserts;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * Invariants:
 * <ul>
 *    <li>{@link ComponentContext#component} != null.
 * </ul>
 * Strains:
 * <ul>
 *    <li>both {@link #tree}, {@link #tabbedPane} can be null.
 * </ul>
 */
public class ViewContext extends ComponentContext {

  /**
   * Public so the factory can preset it; when it is null, getTabbedPane searches the ancestors.
   */
  public TabbedPane tabbedPane;
  public ProfilerPanel tree;

  public ViewContext(AppFrame appFrame, Component c) {
    super(appFrame, c);
  }

  /**
   * @return null if there is no tabs or tab has no recordSet panel.
   */
  @Nullable
  public HeapSnapshot getRecordSet() {
    // Null when there is no tabbed pane or its database is null. Otherwise this is the database's
    // heap snapshot, which may itself be null.
    SnapshotDatabase recordSet = getRecordSetFromTab();
    return recordSet != null ? recordSet.getHeapSnapshot() : null;
  }

  /**
   * @return not null
   */
  public @NotNull HeapSnapshot getRequiredRecordSet() {
    HeapSnapshot recordSet = getRecordSet();
    if (recordSet == null)
      Asserts.fail();
    return recordSet;
  }

  /**
   * Return a record set taken from TabbedPane.
   * @return null if there is no tabs.
   */
  @Nullable
  public SnapshotDatabase getRecordSetFromTab() {
    TabbedPane tab = getTabbedPane();
    // The database is the result of the tabbed pane's clearFocusTarget.
    return tab != null ? tab.clearFocusTarget() : null;
  }

  @Nullable
  public SnapshotDatabase getSelectedRecordSet() {
    TabbedPane tab = getTabbedPane();
    if (tab == null)
      return null;
    // The selected tab's component is looked up in CompareSnapshotsAction.registry, which gives
    // null for tabs not registered there.
    JComponent selected = (JComponent) tab.getSelectedComponent();
    if (selected == null)
      return null;
    return CompareSnapshotsAction.registry.get(selected);
  }

  /**
   * @return the record set of the selected tab if possible, else the record set of the tabbed pane,
   * else the record set of the profiler panel.
   */
  @Nullable
  public SnapshotDatabase getFirstRecordSet() {
    SnapshotDatabase selected = getSelectedRecordSet();
    if (selected != null)
      return selected;
    SnapshotDatabase rs = getRecordSetFromTab();
    if (rs != null)
      return rs;
    ProfilerPanel tree = getTree();
    return tree != null ? tree.getDataModel() : null;
  }

  public TabbedPane getTabbedPane() {
    if (tabbedPane == null)
      tabbedPane = findTabbedPane(getComponent());
    return tabbedPane;
  }

  public static TabbedPane findTabbedPane(@NotNull JComponent c) {
    return (TabbedPane) SwingUtil.getAncestor(TabbedPane.class, c);
  }

  @NotNull
  public TabbedPane getRequiredTabbedPane() {
    TabbedPane res = getTabbedPane();
    if (res == null)
      Asserts.fail();
    return res;
  }

  @Nullable
  public ProfilerPanel getTree() {
    // Cached lazily like getTabbedPane: found from the anchor component's ancestors and searched
    // again while null.
    if (tree == null)
      tree = SwingUtil.getAncestor(ProfilerPanel.class, getComponent());
    return tree;
  }

  /**
   * @return 0 if no objects
   */
  public final int getMemObjectId() {
    ObjectId obj = (ObjectId) getValue(ContextKey.MEM_OBJECT);
    return obj != null ? obj.getValue() : 0;
  }

  public boolean hasMemObject() {
    // An object group and a nonzero object id both count; an id of 0 means no object.
    return getMemObjectGroup() != null || getMemObjectId() != 0;
  }

  @NotNull
  public SnapshotObject getObjectSet(HeapSnapshot recordSet) {
    // A selected group takes precedence, and its selection is copied into a fresh object set.
    // Otherwise the single object id is used, and an id of 0 throws because there is nothing to
    // return.
    DisplayItem group = getMemObjectGroup();
    if (group != null) {
      SnapshotObject objectSet = recordSet.newObjectSet();
      group.setSelection(objectSet);
      return objectSet;
    } else {
      int id = getMemObjectId();
      if (id == 0)
        throw new RuntimeException("no objects in context");
      SnapshotObject objectSet = recordSet.newObjectSet();
      objectSet.add(id);
      return objectSet;
    }
  }
  
  @Nullable
  public final CallFrame getCallFrame() {
    return (CallFrame) getValue(ContextKey.CALL_FRAME);
  }

  /**
   * Returns a defined method or null otherwise
   */
  @Nullable
  public final MethodProbe getMethod() {
    return getMethodChecked(true);
  }

  /**
   * @return null if unavailable /bridge.abstract/native
   */
  @Nullable
  public final MethodProbe getMethodOrNull() {
    // Starts from callable methods only, then also excludes bridge, abstract and native ones.
    MethodProbe method = getMethodChecked(true);
    if (method == null)
      return null;
    if (method.isBridge || method.isAbstract || method.isNative)
      return null;
    return method;
  }

  @Nullable
  public final MethodProbe getMethodChecked(boolean definedOnly) {
    MethodProbe method = findMethod();
    if (method == null)
      return null;
    // With definedOnly, methods whose isCallable is false are treated as absent.
    if (definedOnly && !method.isCallable())
      return null;
    return method;
  }

  private MethodProbe findMethod() {
    // An explicit METHOD value wins. Otherwise the method is derived from the call frame's index
    // in the first available record set, and a root frame has no method.
    MethodProbe mp = (MethodProbe) getValue(ContextKey.METHOD);
    if (mp != null)
      return mp;

    CallFrame frame = getCallFrame();
    if (frame == null || frame.isRoot())
      return null;

    SnapshotDatabase ps = getFirstRecordSet();
    return ps == null ? null : ps.getMethodOrNullByIndex(frame.getIndex());
  }

  
  @Nullable
  public final DisplayItem getMemObjectGroup() {
    return (DisplayItem) getValue(ContextKey.MEM_OBJECT_GROUP);
  }
  
  @Nullable
  public final ClassLoaderNode getClassLoaderWrapper() {
    return (ClassLoaderNode) getValue(ContextKey.CLASS_LOADER_WRAPPER);
  }
  
  @Nullable
  public final ProfileThread getThread() {
    return (ProfileThread) getValue(ContextKey.THREAD);
  }
  
  @Nullable
  public MethodTimeCalculator getClassInfo() {
    SnapshotDatabase recordSet = getRecordSetFromTab();
    return recordSet != null ? recordSet.getConfig() : null;
  }
  
  /**
   * @return null if there is no context class
   */
  @Nullable
  public final String getClassName() {
    // Sources are tried in order: a plain class name, then a class name object, then the effective
    // class of the context's memory object in the tab's heap snapshot. The result is null when
    // none applies.
    String className = (String) getValue(ContextKey.CLASS_NAME);
    if (className != null)
      return className;
    
    com.alvero.deobfuscator.ClassName value = (com.alvero.deobfuscator.ClassName) getValue(ContextKey.CLASS_NAME_OBJ);
    if (value != null)
      return value.getName();
    
    int id = getMemObjectId();
    if (id == 0)
      return null;
    
    HeapSnapshot hs = getRecordSet();
    return hs == null ? null : hs.getEffectiveClass(id).getName();
  }

  public boolean hasSelection() {
    // The same test as hasMemObject, with the two checks in reverse order.
    return getMemObjectId() != 0 || getMemObjectGroup() != null;
  }


}
