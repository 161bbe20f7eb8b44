/*
 * Renders one heap object, or one reference from it, as a row of icons and styled text segments.
 * Subclasses call getMetrics to draw an object row and appendSegment to draw the field, static or
 * array-range label of a reference, with an arrow icon whose side depends on backRef. The static
 * writeNodeLabel and writeRefCount append class-loader and web-application context to any
 * ComponentBuilder. An optional TableListener decorator adds a prefix to object rows and takes
 * over the suffix of plain objects that have no readable text.
 */
package com.alvero.ui;

import com.alvero.ThreadLocalBuffers;
import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.ClassLoaderNode;
import com.alvero.heap.model.Columns;
import com.alvero.heap.model.EnumMarker;
import com.alvero.heap.model.GcRootType;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.Reachability;
import com.alvero.heap.model.ValueAdapter;
import com.alvero.heap.model.WebApp;
import com.alvero.n.allocations.ArrayFormatter;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;
import com.alvero.util.StringUtils;

public abstract class NodeRenderer extends AbstractDataRenderer<Columns> {
  protected final StyledColor normalStyle = StyledColor.DEFAULT;
  protected final StyledColor classStyle = StyledColor.CLASS_NAME;
  private final StyledColor flagStyle = StyledColor.GRAYED;
  private final StyledColor nullStyle = StyledColor.GRAYED;
  protected final HeapSnapshot graph;
  /**
   * Chooses the arrow in appendSegment: false puts back-ref.png before the label, true puts
   * direct-ref.png after it.
   */
  private final boolean backRef;
  /**
   * Optional; when null, getMetrics skips both the onStart prefix and the onEnd suffix hooks.
   */
  private final TableListener decorator;

  public NodeRenderer(HeapSnapshot graph, boolean backRef, TableListener decorator) {
    if (graph == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.graph = graph;
    this.backRef = backRef;
    this.decorator = decorator;
  }

  /**
   * Appends the label of reference slot offset inside object segment. Offset 0 is the class
   * pointer, shown as "<class>"; for arrays the offset goes to ArrayFormatter.appendRange; for
   * class objects it names a static field; for other objects offset - 1 indexes the field
   * description, so offset 1 is the first instance field.
   */
  protected final void appendSegment(int segment, int offset) {
    if (!backRef) {
      appendIcon(IconCache.loadIcon("/back-ref.png"));
      setPosition(Spacing.small);
    }
    if (offset == 0) {
      setAction("<class>", classStyle);
    } else if (graph.isArrayObject(segment)) {
      // The per-thread builder is turned into a String straight away, so nothing keeps a reference
      // to the shared buffer.
      final StringBuilder sb = ThreadLocalBuffers.getStringBuilder();
      ArrayFormatter.appendRange(sb, graph, segment, offset);
      setAction(sb.toString(), normalStyle);
    } else {
      if (graph.isClassObject(segment)) {
        setAction(graph.getClass(segment).getStaticName(offset), classStyle);
      } else {
        setAction(graph.getClassOfObject(segment).getFieldDescription(offset - 1, segment), classStyle);
      }
    }
    if (backRef) {
      setPosition(Spacing.small);
      appendIcon(IconCache.loadIcon("/direct-ref.png"));
    }
  }

  /**
   * Appends the full row for object id i. Id 0 is reported through Asserts.fail, so callers must
   * pass a real object. Segments come in this order: reachability tag, decorator prefix, kind
   * icon, name, root flags, then a value suffix.
   */
  protected final void getMetrics(int i) {
    if (i == 0) {
      Asserts.fail();
    }
    // Selects the *Alloc icon variants below when an allocator frame is recorded for the object.
    boolean stackTraceAvailable = graph.hasAllocatorFrame(i);

    // Only unreachable, finalizer-pending and weak/soft objects get a grey tag; any other
    // reachability reaches Assertions.mark and appends no text.
    Reachability type = graph.getRootType(i);
    if (type == Reachability.UNREACHABLE) {
      setAction("[Unreachable]", nullStyle);
      setPosition(Spacing.small);
    } else if (type == Reachability.FINALIZER) {
      setAction("[Pending Finalization]", nullStyle);
      setPosition(Spacing.small);
    } else if (type == Reachability.WEAK_OR_SOFT) {
      setAction("[Weak/Soft Reachable]", nullStyle);
      setPosition(Spacing.small);
    } else {
      Assertions.mark();
    }

    if (decorator != null) {
      decorator.onStart(this, graph, i);
    }

    if (graph.isArrayObject(i)) {
      appendIcon(stackTraceAvailable ? Icons.arrayAlloc : Icons.array);
      setPosition(Spacing.small);

      setAction(ArrayFormatter.formatDimensions(graph, i), normalStyle);
      writeFlags(i);

      char[] chars = graph.readChars(i, false);

      // A non-null char array means the array is shown as text; otherwise formatValues is tried.
      if (chars != null) {
        // All three conditions are needed: length of at least ArrayFormatter.MIN_SAME_ELEMENTS, a
        // first char below space, and isUniformArray. A short or mixed control-char array is still
        // printed in quotes.
        if (chars.length >= ArrayFormatter.MIN_SAME_ELEMENTS && chars[0] < ' ' && graph.isUniformArray(i)) {  // Skip '\0\0\0\0\0\0\0\0...' string
          setAction(" {all chars = ", normalStyle);
          // Only the first char is printed, because the uniform check makes it stand for every
          // element.
          setAction(new String(chars, 0, 1), normalStyle);
          setAction("}", normalStyle);
        } else {
          setAction(" \"", normalStyle);
          addChars(new TextSlice(chars, graph, i), normalStyle);
          setAction("\"", normalStyle);
        }
      } else {
        // A non-char array gets a value summary only when formatValues returns non-null.
        String s = ArrayFormatter.formatValues(graph, i);
        if (s != null) {
          setAction(s, normalStyle);
        }
      }
    } else if (graph.isClassObject(i)) {
      appendIcon(stackTraceAvailable ? Icons.classAlloc : Icons.classType);
      setPosition(Spacing.small);
      setAction(graph.getClass(i).getName(), normalStyle);
      writeFlags(i);
      // Class objects also show their loader and web-app context, as writeNodeLabel appends them.
      writeNodeLabel(this, graph, i);
    } else {
      final ValueAdapter annotations = graph.getClassOfObject(i).getAnnotations();
      ClassDescriptor clazz = graph.getClassOfObject(i);
      final boolean weakRoot = graph.isClassLoader(i);

      // Class loaders get the class loader icon, and after the name the instance count from
      // graph.getClassNode(i).
      if (weakRoot) {
        appendIcon(stackTraceAvailable ? Icons.classLoaderAlloc : Icons.classLoader);
      } else if (annotations instanceof EnumMarker) {
        appendIcon(stackTraceAvailable ? Icons.enumAlloc : Icons.enumType);
      } else {
        appendIcon(stackTraceAvailable ? Icons.regularObjectAlloc : Icons.regularObject);
      }
      setPosition(Spacing.small);

      // The class name comes first, then the class-loader instance count, then the flags, so
      // counts sit next to the name.
      setAction(clazz.getName(), normalStyle);
      if (weakRoot) {
        writeRefCount(this, graph.getClassNode(i));
      }
      writeFlags(i);

      char[] chars = graph.readChars(i, false);
      // Readable text is shown quoted; otherwise an empty string shows as "", and the remaining
      // objects fall to the decorator or else to the class annotations.
      if (chars != null) {
        setAction(" \"", normalStyle);
        addChars(new TextSlice(chars, graph, i), normalStyle);
        setAction("\"", normalStyle);
      } else {
        if (graph.isEmptyString(i)) {
          setAction(" \"\"", normalStyle);
        } else if (decorator != null) {
          decorator.onEnd(this, graph, i);
        } else if (annotations != null) {
          annotations.write(this, graph, i);
        }
      }
    }
  }

  /**
   * Appends in secondary style the raw name of the loader found through getRootDominator, with its
   * instance count, and then the abbreviated web-app name. Each part is skipped when absent:
   * container 0 or info.isNone().
   */
  public static void writeNodeLabel(ComponentBuilder builder, HeapSnapshot graph, int index) {
    if (builder == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (graph == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    int container = graph.getRootDominator(index);

    if (container != 0) {
      ClassLoaderNode loader = graph.getClassNode(container);
      final String name = loader.getRawName();
      // A loader without a raw name is reported through Asserts.fail.
      if (name == null) {
        Asserts.fail();
      }

      builder.setPosition(Spacing.small);
      builder.setAction(name, StyledColor.SECONDARY);
      writeRefCount(builder, loader);
    }

    WebApp info = graph.getApplicationInfoOf(index);
    if (!info.isNone()) {
      builder.setPosition(Spacing.small);
      builder.setAction(StringUtils.abbreviate(info.name), StyledColor.SECONDARY);
    }
  }

  /**
   * Shows the loader's instance count in brackets; for example 42 becomes "(42)". A count of zero
   * or below adds nothing, not even the spacing.
   */
  public static void writeRefCount(ComponentBuilder builder, ClassLoaderNode root) {
    if (builder == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (root == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    int objectsLoaded = root.getInstanceCount();
    if (objectsLoaded > 0) {
      builder.setPosition(Spacing.small);
      builder.setAction("(" + objectsLoaded + ")", StyledColor.SECONDARY);
    }
  }

  /**
   * Appends the object's GC root kinds as one grey bracketed list. Descriptions follow ALL_TYPES
   * order, except that STACK_LOCAL is left out of the loop and always written last, so the thread
   * name from joinedClassNames can follow it after an arrow.
   */
  private void writeFlags(int i) {
    // The SYSTEM_CLASS bit is masked out first, so an object whose only root bit is SYSTEM_CLASS
    // prints no brackets at all.
    int flags = graph.getRawFlags(i, false) & ~GcRootType.SYSTEM_CLASS.getValue();
    if (flags == 0) {
      return;
    }

    StringBuilder builder = ThreadLocalBuffers.getStringBuilder();
    builder.append("[");

    // hasNext records whether a description has been written, so separators appear only between
    // entries.
    boolean hasNext = false;
    for (GcRootType type : GcRootType.ALL_TYPES) {
      if (type != GcRootType.STACK_LOCAL && (flags & type.getValue()) != 0) {
        if (hasNext) {
          builder.append(", ");
        }
        builder.append(type.getDescription());
        hasNext = true;
      }
    }
    // The opening bracket and all loop entries are emitted as a single flagStyle segment.
    setPosition(Spacing.small);
    setAction(builder.toString(), flagStyle);
    if ((flags & GcRootType.STACK_LOCAL.getValue()) != 0) {
      if (hasNext) {
        setAction(", ", flagStyle);
      }

      setAction(GcRootType.STACK_LOCAL.getDescription(), flagStyle);

      // A missing entry only drops the arrow and thread name; the stack-local description is still
      // shown.
      String thread = graph.joinedClassNames.get(i);
      if (thread != null) {
        setAction(" \u2190 ", flagStyle);
        setAction(thread, StyledColor.SECONDARY);
      }
    }

    setAction("]", flagStyle);
  }
}
