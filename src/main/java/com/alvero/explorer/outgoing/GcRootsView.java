/*
 * Builds the GC roots tab as an OutgoingReferences tree. The constructor sorts each root of the
 * snapshot into one of two groupings: by root type when it has no thread, and by thread and then
 * depth otherwise. Each group becomes an ArrayNode labelled with its description, and the thread
 * groups go under one final "Roots by thread" node. Leaf objects become IndexPair rows with target
 * -1, so they resolve to the root objects themselves.
 */
package com.alvero.explorer.outgoing;

import com.alvero.util.collections.IntMap;
import gnu.trove.iterator.TIntObjectIterator;
import com.alvero.deadlock.Formats;
import com.alvero.export.ExportName;
import com.alvero.heap.model.GcRootType;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.IndexPair;
import com.alvero.heap.model.ObjectId;
import com.alvero.heap.model.RootReference;
import com.alvero.n.allocations.AbstractNode;
import com.alvero.n.allocations.ArrayNode;
import com.alvero.report.UsageStatistics;
import com.alvero.snapshot.MethodProbe;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.deobfuscator.ClassName;
import com.alvero.ui.HelpHint;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.RichTextBuilder;
import com.alvero.ui.StyledColor;
import com.alvero.util.Log;
import com.alvero.util.CollectionUtils;
import com.alvero.snapshot.ProfileThread;
import org.jetbrains.annotations.NotNull;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.swing.JComponent;

/**
 * Presents GC roots
 */
public final class GcRootsView {

  private final OutgoingReferences model;

  public GcRootsView(@NotNull HeapSnapshot snapshot) {
    final ArrayList<AbstractNode> rootsByType = new ArrayList<AbstractNode>();
    final HashMap<GcRootType, ArrayList<ObjectId>> typeMap = new HashMap<GcRootType, ArrayList<ObjectId>>();
    final HashMap<ProfileThread, IntMap<ArrayList<ObjectId>>> threadMap = new HashMap<ProfileThread, IntMap<ArrayList<ObjectId>>>();
    // A root with a thread is filed only under its thread and depth, never under its root type.
    for (RootReference r : snapshot.getRoots()) {
      if (r.thread == null) {
        ArrayList<ObjectId> list = CollectionUtils.getOrCreateList(typeMap, r.rootType);
        list.add(new ObjectId(r.rootIndex));
      } else {
        // Depth keys the per-thread map and is later read as a frame index.
        IntMap<ArrayList<ObjectId>> intMap = threadMap.computeIfAbsent(r.thread, (Function<ProfileThread, IntMap<ArrayList<ObjectId>>>) profileThread -> new IntMap<ArrayList<ObjectId>>());
        ArrayList<ObjectId> list = CollectionUtils.getOrCreateList(intMap, r.depth);
        list.add(new ObjectId(r.rootIndex));
      }
    }
    // HashMap iteration order is undefined, so the type groups appear in no fixed order; the same
    // holds for the threads below.
    for (Map.Entry<GcRootType, ArrayList<ObjectId>> entry : typeMap.entrySet()) {
      GcRootType type = entry.getKey();
      final ArrayList<ObjectId> path = entry.getValue();
      RichTextBuilder label = new RichTextBuilder();
      label.appendText(type.getDescription());
      // The dimmed suffix shows how many objects the group holds.
      label.addText(" [" + Formats.formatCountWithUnit(path.size(), "object") + "]", StyledColor.DIM_TEXT);
      rootsByType.add(new ArrayNode(null, toObjectRefs(path), label));
    }
    SnapshotDatabase snapshotInfo = snapshot.getSnapshotInfo();
    // Frame indices at or beyond this row count are treated as unknown.
    final int count = snapshotInfo.getTableRowCount();
    final ArrayList<AbstractNode> threadRoots = new ArrayList<AbstractNode>();
    for (Map.Entry<ProfileThread, IntMap<ArrayList<ObjectId>>> entry : threadMap.entrySet()) {
      final ArrayList<AbstractNode> frameNodes = new ArrayList<AbstractNode>();
      IntMap<ArrayList<ObjectId>> frameRoots = entry.getValue();
      for (TIntObjectIterator iterator = frameRoots.iterator(); iterator.hasNext(); ) {
        iterator.advance();
        int frameIndex = iterator.key();
        ArrayList<ObjectId> frameList = (ArrayList<ObjectId>) iterator.value();
        MethodProbe frame;
        // An unknown frame is logged and kept with a null frame, so its roots still show, under
        // the label "<No method>".
        if (frameIndex >= count) {
          Log.info("warning: GC root with unknown frame " + frameIndex + "; frame count " + count);
          frame = null;
        } else {
          frame = snapshotInfo.getMethodOrNull(frameIndex);
        }
        frameNodes.add(new ArrayNode(frame, toObjectRefs(frameList), describeFrame(frame, snapshotInfo.getFrameDepth(frameIndex))));
      }
      // A thread node is added only when it has at least one frame group.
      if (!frameNodes.isEmpty()) {
        RichTextBuilder label = new RichTextBuilder();
        entry.getKey().describe(label);
        threadRoots.add(new ArrayNode(null, frameNodes.toArray(new ArrayNode[0]), label));
      }
    }
    if (!threadRoots.isEmpty()) {
      // The thread grouping comes after all type groups, and only when some root has a thread.
      rootsByType.add(new ArrayNode(null, threadRoots.toArray(new ArrayNode[0]), new RichTextBuilder("Roots by thread")));
    }
    String exportName = "";
    model = new OutgoingReferences(snapshot, rootsByType.toArray(new AbstractNode[0]), new ExportName("GC roots"), exportName,
            new HelpHint(HelpTopics.gcRoots, "GC roots and their types"));
  }

  public JComponent createComponent(){
    return UsageStatistics.tagComponentByClass(model.createComponent(), getClass());
  }

  /**
   * Each id becomes IndexPair(id, -1), which DominatorsView.getObjectIndex resolves back to the id
   * itself; order follows the list.
   */
  private static IndexPair[] toObjectRefs(ArrayList<ObjectId> frameList) {
    IndexPair[] a = new IndexPair[frameList.size()];
    for (int j = 0; j < frameList.size(); j++) {
      ObjectId objectId = frameList.get(j);
      a[j] = new IndexPair(objectId.getValue(), -1);
    }
    return a;
  }

  private static RichTextBuilder describeFrame(MethodProbe frame, int depth) {
    RichTextBuilder label = new RichTextBuilder();
    if (frame != null) {
      // The indent is the negated frame depth, so deeper frames get a more negative indent.
      label.setIndent(-depth);
      ClassName descr = frame.getClassName();
      String packageName = descr.getPackageName();
      // An empty package name drops the prefix and its dot, leaving only the class name before the
      // method.
      if (!packageName.isEmpty())
        label.appendText(packageName).appendText(".");
      label.addText(descr.getSimpleName(), StyledColor.HIGHLIGHTED);
      label.appendText(".").addText(frame.getMethodName(), StyledColor.HIGHLIGHTED);
      // The signature name follows the method name with no separator.
      label.appendText(frame.getSignature().getName());
    } else {
      label.appendText("<No method>");
    }
    return label;
  }
}
