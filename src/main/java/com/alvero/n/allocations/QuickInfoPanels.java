/*
 * Builds the quick-info form for either one heap object, when the context's object id is nonzero,
 * or for a selected group of objects. Both paths fill a SnapshotObject set that feeds the object
 * count and the shallow and retained size figures, after which the set is released. The
 * single-object path then adds the allocation time and stack, the stacks where the object is a
 * local root, value export links and a text view of array or string contents. The finished form is
 * tagged for usage statistics before it is returned.
 */
package com.alvero.n.allocations;

import com.alvero.actions.ExportMode;
import com.alvero.actions.ValuesExportAction;
import com.alvero.snapshot.ProfileThread;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.GcRootType;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.RootReference;
import com.alvero.heap.model.SizeCalculator;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.report.UsageStatistics;
import com.alvero.ui.Anchor;
import com.alvero.ui.DisplayItem;
import com.alvero.ui.Fill;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.Hyperlink;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.SwingUtils;
import com.alvero.n.binding.ViewContext;
import com.alvero.deadlock.Formats;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.CollectionUtils;
import com.alvero.util.PortHolder;

import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class QuickInfoPanels {
  public static JPanel create(ViewContext ctx) {
    FormBuilder form = new FormBuilder(2, 5);

    HeapSnapshot heap = ctx.getRequiredRecordSet();
    SnapshotDatabase database = heap.getSnapshotInfo();
    SnapshotObject objects = heap.newObjectSet();
    int objectId = ctx.getMemObjectId();
    // Object id 0 means no single object is selected, so the group branch below is taken instead.
    if (objectId != 0) {
      objects.add(objectId);

      form.addFixedText("Object class:");
      form.addFixedText(heap.getClassOfObject(objectId).getName()).setSpan(1);

      String generation;
      // Without generation data the row still appears, reading "not available".
      if (heap.hasGenerations()) {
        int gen = heap.getGenerationOrMax(objectId);
        generation = database.describeCallFrame(gen) + " (" + database.describeTimeRange(gen) + ")";
      } else {
        generation = "not available";
      }
      form.addFixedText("Object generation:");
      form.addFixedText(generation);

      form.addFixedText("Object index:");
      form.addFixedText(heap.formatObjectId(objectId));

      form.addFixedText("Web application:");
      form.addFixedText(heap.getApplicationInfoOf(objectId).name);

      form.addFixedText("Distance to nearest GC root:");
      int distanceToGcRoot = heap.getDepthToGcRoot(objectId);
      String distanceStr;
      if (distanceToGcRoot < 0) {
        distanceStr = "Not reachable from GC roots";
      } else if (distanceToGcRoot == 0) {
        distanceStr = "0 (the object is a root itself)";
      } else {
        distanceStr = Integer.toString(distanceToGcRoot);
      }
      form.addFixedText(distanceStr);
    } else {
      DisplayItem group = ctx.getMemObjectGroup();
      if (group == null) {
        Asserts.fail();
      }
      form.addRowSpanningText(group.getDescription()).setSpan(1);

      // The group copies its objects into the set; an empty result aborts the panel with a
      // CleanupException instead of showing zero sizes.
      group.setSelection(objects);
      if (objects.isEmpty()) {
        throw new CleanupException("No objects are selected");
      }
    }

    SizeCalculator sizeCalculator = heap.getDominatorComputer();
    long size = sizeCalculator.getSize(objects);
    // The return value of clearPadding serves as the object count for both the Objects row and the
    // singular or plural retained label.
    int totalObjects = objects.clearPadding();
    PortHolder holder = new PortHolder();
    // This overload also reports through the holder how many objects are retained, the objects
    // themselves included, which fills the retained-objects row.
    long sizeWithDominated = sizeCalculator.getSize(objects, holder);
    int totalDominatedObjects = holder.get();

    form.addBlankRow();

    if (objectId == 0) {
      form.addFixedText("Objects:");
      form.addFixedText(Formats.formatInteger(totalObjects));
    }

    form.addFixedText("Shallow size:");
    form.addFixedText(Formats.formatInteger(size));

    form.addBlankRow();
    form.addFixed(new JLabel(totalObjects == 1 ? "Retained objects (includes the object itself):" :
      "Retained objects (includes objects themselves):"));
    form.addFixedText(Formats.formatInteger(totalDominatedObjects));
    form.addFixedText("Retained size (includes shallow size):");
    form.addFixedText(Formats.formatInteger(sizeWithDominated));

    // The set is released once the sizes are computed; everything after this point works from
    // objectId alone.
    heap.releaseSet(objects);

    if (objectId != 0) {
      int stackTraceId = heap.getAllocatorFrame(objectId);
      // Only a positive frame id gets an allocation section, and a positive timestamp adds the
      // allocation time and the object's age to its heading.
      if (stackTraceId > 0) {
        form.addBlankRow();

        int allocThread = heap.getAllocatorTrn(objectId);
        String stackTraceTitle = database.getThreadName(allocThread);

        long allocTime = heap.getAllocatorTimestamp(objectId);
        if (allocTime > 0) {
          form.addRowSpanning(new JLabel("Allocated at " + Formats.formatDuration(allocTime) +
            " (object age " + Formats.formatDuration(heap.getAllocationAgeOf(objectId)) + "), stack:"));
        } else {
          form.addRowSpanningText("Allocation stack:");
        }

        StackTracePanel stackTrackPanel = new StackTracePanel(database);
        // The thread number fills the entry's stackTraceId slot and the frame id its depth slot,
        // matching how StackTracePanel.rebuild hands them to ThreadNode2 and buildStackFrames.
        stackTrackPanel.entries.add(new StackEntry(stackTraceTitle, allocThread, stackTraceId, null));
        stackTrackPanel.rebuild();
        form.addVerticalRowSpanning(stackTrackPanel);
      }
    }

    // The stack section appears only when the raw flags mark the object as a stack-local or
    // JNI-local root.
    if ((heap.getRawFlags(objectId, false) & (GcRootType.STACK_LOCAL.getValue() | GcRootType.JNI_LOCAL.getValue())) != 0) {
      HashMap<ProfileThread, ArrayList<RootReference>> stackMap = new HashMap<ProfileThread, ArrayList<RootReference>>();
      // Root references pointing at this object are grouped per thread, and those with no thread
      // are dropped.
      for (RootReference rootRef : heap.getRoots()) {
        if (rootRef.rootIndex == objectId && rootRef.thread != null) {
          CollectionUtils.getOrCreateList(stackMap, rootRef.thread).add(rootRef);
        }
      }
      ArrayList<ProfileThread> stackThreads = new ArrayList<>(stackMap.keySet());
      for (ProfileThread each : stackThreads) {
        // Each thread's references are sorted by descending depth, so the first one holds the
        // largest depth, which becomes that thread's entry.
        stackMap.get(each).sort((o1, o2) -> o2.depth - o1.depth);
      }

      form.addBlankRow();
      // The flags can mark a stack root while no thread-bound reference exists, which yields a
      // plain note instead of a panel.
      if (stackThreads.isEmpty()) {
        form.addRowSpanningText("Position in stack is not available for this object");
      } else {
        StackTracePanel p = new StackTracePanel(database);
        for (ProfileThread stackThread : stackThreads) {
          ArrayList<RootReference> refs = stackMap.get(stackThread);
          int stackTraceId = refs.get(0).depth;
          p.entries.add(new StackEntry(stackThread.getName(), stackThread.id, stackTraceId, refs));
        }

        form.addRowSpanningText("Object is on stack(s):");
        form.addVerticalRowSpanning(p);
        p.rebuild();
      }
    }

    if (objectId != 0) {
      // One hyperlink per export format offered for this object; the row is omitted when there are
      // none.
      ExportMode[] formats = ValuesExportAction.getExportFormats(heap, objectId);
      if (formats.length != 0) {
        FormBuilder exportForm = new FormBuilder(10);
        for (ExportMode exportMode : formats) {
          exportForm.addFixed(new Hyperlink(exportMode.description,
            e -> ValuesExportAction.exportValues(heap, objectId, exportMode))).setInsets(0, 0, 0, 10);
        }
        form.addBlankRow();
        form.addRowSpanning(exportForm.createPanel());
      }

      // A non-empty primitive array with stored values gets the charset-aware panel; otherwise a
      // positive string length gets the plain inspector.
      if (TextDecoder.isTextAvailable(heap, objectId)) {
        form.addBlankRow();
        JPanel inspectorPanel =
          SwingUtils.createBorderedPanel(new GridBagLayout(), BorderFactory.createTitledBorder("Array text presentation"));
        inspectorPanel.add(new PrimitiveArrayTextPanel(heap, objectId),
          new LayoutConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
        form.addVerticalRowSpanning(inspectorPanel);
      } else if (heap.getStringLength(objectId) > 0) {
        form.addBlankRow();
        JPanel inspectorPanel =
          SwingUtils.createBorderedPanel(new GridBagLayout(), BorderFactory.createTitledBorder("Text presentation"));
        inspectorPanel.add(new ArrayInspectorPanel(heap, objectId),
          new LayoutConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
        form.addVerticalRowSpanning(inspectorPanel);
      }
    }

    // A spacer row is added only when no row already takes vertical weight.
    if (!form.hasVerticalWeight()) {
      form.addRowSpacer();
    }

    return UsageStatistics.tagComponent(form.createPanel(), "quickInfo");
  }
}
