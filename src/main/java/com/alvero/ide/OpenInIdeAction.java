/*
 * Drives the "Open in IDE" action for snapshot views. collectTargets gathers candidates from the
 * view context: fields, path elements, source points or call frames, the selected method and the
 * class. findTargets then drops redundant class targets, and the first remaining target is both
 * opened and shown in the title. beforeAction refreshes the title and enabled state, and
 * performAction opens the declaration. Success notices are tagged so the next attempt can dismiss
 * them.
 */
package com.alvero.ide;

import com.alvero.actions.RecentSessionAction;
import com.alvero.deobfuscator.FieldName;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.MethodProbe;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.IndexPair;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.calltree.SourcePoint;
import com.alvero.explorer.outgoing.OutgoingRefExplorer;
import com.alvero.n.notification.NotificationKind;
import com.alvero.n.notification.NotificationManager;
import com.alvero.n.notification.NotificationModel;
import com.alvero.util.Asserts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** Action performing jump to declaration in your favorite IDE */
public class OpenInIdeAction extends RecentSessionAction {
  static final String OPEN_IN_IDE = "Open in IDE";
  /**
   * An en dash placed between the action name and the label, for example "Open in IDE – Field
   * count declared in Foo".
   */
  static final String SEPARATOR = " – ";

  public void openDeclaration(ViewContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // Old success notices are cleared first. An empty target list or a missing database fails the
    // assertion, since beforeAction disables the action when there are no targets.
    dismissNotices();
    ArrayList<OpenTarget> choice = findTargets(context);

    if (choice.isEmpty()) Asserts.fail();
    SnapshotDatabase db = context.getFirstRecordSet();
    if (db == null) Asserts.fail();

    chooseTarget(choice).open(db);
  }

  /** Sub-classes can override it according to their specific rules */
  @NotNull
  protected OpenTarget chooseTarget(@NotNull ArrayList<OpenTarget> choice) {
    if (choice == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The default is the first target in collectTargets order: field targets, then source-point or
    // frame methods, then the selected method, then the context class.
    return choice.get(0);
  }

  public static void showSuccessNotice() {
    dismissNotices();
    NotificationModel model = new NotificationModel(NotificationKind.SUCCESS);
    model.setPriority(5000);
    // The stored value is the constant itself, so dismissNotices can find these notices by
    // reference comparison.
    model.putProperty(OPEN_IN_IDE, OPEN_IN_IDE);
    model.setMessage("<b>The declaration has been opened</b>.\nPlease switch to the IDE window.");
    NotificationManager.getInstance().show(model);
  }

  private static void dismissNotices() {
    NotificationManager manager = NotificationManager.getInstance();
    manager.getModels()
        .stream()
        .filter(it -> it.getProperty(OPEN_IN_IDE) == OPEN_IN_IDE)
        .forEach(manager::dismiss);
  }

  @NotNull
  public static ArrayList<OpenTarget> findTargets(@NotNull ViewContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    ArrayList<OpenTarget> result = collectTargets(context);
    if (result.isEmpty()) return result;

    // scratchPad collects targets to remove. These are class targets with primitive or repeated
    // names (only the first per name stays in named), and class targets whose class owns a field
    // or method target in the list. For example, a field target on Foo plus a class target Foo
    // leaves only the field target.
    Set<OpenTarget> scratchPad = new HashSet<>();
    Map<String, OpenTarget> named = new HashMap<String, OpenTarget>();
    for (OpenTarget target : result) {
      if (target instanceof ClassNameTarget) {
        String name = ((ClassNameTarget) target).name;
        if (named.containsKey(name) || IdeIntegration.isPrimitiveType(name)) {
          scratchPad.add(target);
        } else {
          named.put(name, target);
        }
      }
    }
    for (OpenTarget target : result) {
      if (target instanceof FieldInfoTarget) {
        // Drop the class name target of the field's declaring class
        OpenTarget typeTarget = named.get(((FieldInfoTarget) target).fieldInfo.getOwner().getName());
        if (typeTarget != null) {
          scratchPad.add(typeTarget);
        }
      } else if (target instanceof MethodTarget) {
        // Drop the class name target of the method's class
        OpenTarget typeTarget = named.get(((MethodTarget) target).method.getDeclaringClass().getName());
        if (typeTarget != null) {
          scratchPad.add(typeTarget);
        }
      }
    }
    result.removeAll(scratchPad);

    // More than two targets after filtering raises a RuntimeException that lists them.
    if (result.size() > 2) {
      StringBuilder builder = new StringBuilder();
      builder.append("too many targets:\n");
      for (OpenTarget r : result) {
        builder.append("  ").append(r).append('\n');
      }
      throw new RuntimeException(builder.toString());
    }

    return result;
  }

  @NotNull
  private static ArrayList<OpenTarget> collectTargets(@NotNull ViewContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    ArrayList<OpenTarget> result = new ArrayList<OpenTarget>();
    addTargets(context, result);

    MethodProbe methodProbe = null;
    // A source point with a positive line adds a method target at that line and skips the
    // call-frame lookup below.
    SourcePoint sourcePoint = (SourcePoint) context.getValue(ContextKey.SOURCE_POINT);
    if (sourcePoint != null) {
      int line = sourcePoint.line;
      if (line > 0) {
        methodProbe = sourcePoint.method;
        result.add(new MethodTarget(methodProbe, line, null));
      }
    }
    if (methodProbe == null) {
      CallFrame frame = context.getCallFrame();
      if (frame != null) {
        SnapshotDatabase db = context.getFirstRecordSet();
        if (db == null) {
          Asserts.fail();
        }
        // The frame's parent supplies the method, and getExpandedCount of the frame supplies the
        // line. A parent index of zero or less, or a line of zero or less, adds nothing.
        int parentIndex = db.getFrameParent(frame.getIndex());
        if (parentIndex > 0) {
          MethodProbe frameMethod = db.getMethod(parentIndex);
          if (frameMethod != null) {
            int line = db.getExpandedCount(frame.getIndex());
            if (line > 0) {
              result.add(new MethodTarget(frameMethod, line, null));
              methodProbe = frameMethod;
            }
          }
        }
      }
    }

    MethodProbe method = context.getMethodChecked(false);
    if ((method != null)
        && !(method.isExcluded || method.isSystem || method.isHidden)
        // Avoid duplicating source point with source point, or frame to frame
        && (method != methodProbe)) {
      result.add(new MethodTarget(method, 0, null));
    }

    String className = context.getClassName();
    if (className != null) {
      result.add(new ClassNameTarget(className, null));
    }

    return result;
  }

  public void refreshState(ViewContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    ArrayList<OpenTarget> choice = findTargets(context);
    setTitle(buildTitle(choice));
    setEnabled(!choice.isEmpty());
  }

  @NotNull
  protected String buildTitle(@NotNull ArrayList<OpenTarget> choice) {
    if (choice == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (choice.isEmpty()) {
      return OPEN_IN_IDE;
    } else {
      return OPEN_IN_IDE + SEPARATOR + chooseTarget(choice).getLabel();
    }
  }

  private static void addTargets(@NotNull ViewContext context, @NotNull ArrayList<OpenTarget> result) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (result == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    // A field in the context adds a field target plus a class target for its owner; findTargets
    // later removes that class target.
    FieldName fieldInfo = (FieldName) context.getValue(ContextKey.FIELD_INFO);
    if (fieldInfo != null) {
      result.add(new FieldInfoTarget(fieldInfo, null));
      result.add(new ClassNameTarget(fieldInfo.getOwner().getName(), null));
    }

    IndexPair indexPair = (IndexPair) context.getValue(ContextKey.PATH_ELEMENT);
    if (indexPair == null) return;

    int refToIndex = indexPair.getSource();

    int fieldIndex = indexPair.getTarget();
    if (fieldIndex == -1) return;

    HeapSnapshot heap = context.getRecordSet();
    if (heap == null) return;

    if (heap.isArrayObject(refToIndex)) return;

    // For class objects, slot 5 and above maps to static field slot minus 5 (slot 7 gives static
    // field 2). Slot 4 gives the classValueMap field of java.lang.Class, and other low slots add
    // nothing.
    if (heap.isClassObject(refToIndex)) {
      if (fieldIndex >= 5) {
        FieldName field = heap.getClass(refToIndex).getStaticField(fieldIndex - 5);
        if (field != null) {
          result.add(new FieldInfoTarget(field, null));
        }
      } else if (fieldIndex == 4) {
        result.add(new NamedFieldTarget("java.lang.Class", "classValueMap"));
      }
      return;
    }

    // For other objects, slot 0 adds nothing and slot n maps to instance field n - 1. A synthetic
    // field gets no field target, but the class target is still added.
    if (fieldIndex == 0) return;

    FieldName field = heap.getClassOfObject(refToIndex).getInstanceField(fieldIndex - 1);
    if (field != null && !field.isSynthetic()) {
      result.add(new FieldInfoTarget(field, null));
    }
    // In the outgoing references view the class is taken from the referenced object
    int nodeIndex = (context.getComponent() instanceof OutgoingRefExplorer)
        ? heap.getReference(refToIndex, fieldIndex)
        : refToIndex;
    result.add(new ClassNameTarget(heap.getEffectiveClass(nodeIndex).getName(), null));
  }

  @Override
  public void performAction(@NotNull UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    openDeclaration((ViewContext) context);
  }

  @Override
  public void beforeAction(@NotNull UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    refreshState((ViewContext) context);
  }
}
