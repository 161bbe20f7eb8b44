/*
 * Draws each call-tree cell and handles expansion of rows that stand for hidden filtered frames.
 * configure dispatches on the row type and, for call frames, combines hotspot icons, source
 * location and the method header built by appendMethodHeader and appendQualifiedName. In
 * DIRECT_CALL mode it asks CallTreeFilter whether a frame can be expanded or has collapsed
 * callers. expandNode asks the same two questions in the same order to perform the matching
 * reveal. nodeIndex carries the per-thread reveal state between those calls.
 */
package com.alvero.calltree;

import com.alvero.deobfuscator.ClassName;
import com.alvero.probes.Table;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.ConfigProperties;
import com.alvero.snapshot.ItemRef;
import com.alvero.snapshot.MethodProbe;
import com.alvero.snapshot.OwnValueMetric;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.ProfileThread;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.database.CallType;
import com.alvero.database.TechnologyRef;
import com.alvero.ui.AbstractDataRenderer;
import com.alvero.ui.ComponentBuilder;
import com.alvero.ui.FilterManager;
import com.alvero.ui.Icons;
import com.alvero.ui.MarkingMode;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.n.allocations.EmptyHolder;
import com.alvero.n.calltree2.EventNavigator;
import com.alvero.deadlock.Formats;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.TreeTable;
import com.alvero.util.Assertions;
import com.alvero.util.StringUtils;
import com.alvero.util.UnexpectedValueException;

import javax.swing.Icon;

public final class CallTreeRenderer extends AbstractDataRenderer{
  
  /**
   * Loaded once per class and shown beside methods flagged excluded when the table marks adaptive
   * tracing.
   */
  private static final Icon EXCLUDED_ICON = Icons.loadEntry("/excluded_by_adaptive_tracing.png", "Method was excluded by adaptive tracing");

  /**
   * Shown after a method name when its filtered calls can be revealed.
   */
  private static final String FILTERED_PLACEHOLDER = "<...>";
  
  private final SnapshotDatabase snapshot;
  
  /**
   * Reveal state per thread, shared by configure and expandNode for as long as this renderer
   * lives.
   */
  NodeIndex nodeIndex = new NodeIndex();
  
  private final CallTreeMode mode2;
  
  /**
   * Optional; when null no hotspot icon is computed.
   */
  private final OwnValueMetric totals;

  public CallTreeRenderer(SnapshotDatabase snapshot0, CallTreeMode mode0, OwnValueMetric totals0) {
    if (snapshot0 == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (mode0 == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    this.snapshot = snapshot0;
    this.mode2 = mode0;
    this.totals = totals0;
  }

  public CallTreeRenderer(SnapshotDatabase snapshot0, CallTreeMode mode0) {
    this(snapshot0, mode0, null);
  }

  /**
   * Unknown data inside a RowData throws, and a row of an unknown type fails an assertion, so
   * every new row kind needs a branch here.
   */
  @Override
  protected void configure(CellRenderState cellRenderState) {
    if (cellRenderState == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    Row value = (Row)cellRenderState.value;
    if (value instanceof RowData) {
      RowData nodeObject = (RowData)value;
      Object data0 = nodeObject.data;
      
      if (data0 instanceof ProfileThread) {
        ((ProfileThread)data0).describe(this);
      
      } else if (data0 instanceof CallFrame) {
        CallFrame callFrame = (CallFrame)data0;
        // The root frame stands for all threads and gets only a title.
        if (callFrame.isRoot()) {
          setTitle("<All threads>");
          
        } else {
          ProfileThread thread = nodeObject.source;
          int methodId = callFrame.getIndex();
          MethodProbe method = snapshot.getMethodOrNull(methodId);
          boolean isHotspot = method.hotSpot;
          boolean canExpandFiltered = false;
          
          // Filtered-frame affordances appear only in DIRECT_CALL mode: either the <...> marker
          // through appendMethodHeader or, failing that, a caller-count label.
          if (mode2 == CallTreeMode.DIRECT_CALL) {
            if (CallTreeFilter.canExpandFiltered(snapshot, thread, methodId, getSummaries(cellRenderState.table), nodeIndex)) {
              canExpandFiltered = true;
              
            } else {
              int filteredCount = CallTreeFilter.countFilteredCallers(snapshot, thread, methodId, nodeIndex);
              if (filteredCount > 0) {
                // Example: a count of 1 gives <1 call>, a count of 3 gives <3 calls>.
                setAction("<" + filteredCount + (filteredCount == 1 ? " call>" : " calls>"), StyledColor.MUTED);
                if (cellRenderState.focused) {
                  setTooltip("Expand filtered callers");
                }
                setPosition(Spacing.small);
              }
            }
          }
          
          // Derived from the totals ratio; a method flagged hotSpot additionally gets the gradient
          // icon.
          Icon hotspot = hotspotIcon(thread, methodId);
          if (hotspot != null) {
            setIcon(hotspot);
            setPosition(Spacing.small);
          }
          
          if (isHotspot) {
            setIcon(Icons.profileGradientIcon);
            setPosition(Spacing.small);
          }
          
          // The source file comes from the parent frame's method and the line number from
          // getExpandedCount for this frame; nothing is added when the parent has no method or no
          // source file.
          int parentIndex = snapshot.getFrameParent(methodId);
          MethodProbe parent = snapshot.getMethodOrNull(parentIndex);
          if (parent != null) {
            String libraryName = parent.getSourceFile();
            if (libraryName != null) {
              setAction(libraryName, StyledColor.TEXT);
              if (parent.isNative) {
                setAction(" (native)", StyledColor.TEXT);
                
              } else {
                int line = snapshot.getExpandedCount(methodId);
                if (line > 0) {
                  setAction(":", StyledColor.TEXT);
                  setAction(Integer.toString(line), StyledColor.TEXT);
                }
                
              }
              setPosition(Spacing.small);
            }
          }

          // Hotspot methods get no header, so their row shows only icons, counts and source
          // location.
          if (!isHotspot) {
            appendMethodHeader(cellRenderState.table, method, canExpandFiltered, cellRenderState.focused);
          }

        }
        
      } else if (data0 instanceof SourcePoint) {
        SourcePoint sourcePoint = (SourcePoint)data0;
        appendMethodLabel(cellRenderState.table, sourcePoint.method, sourcePoint.line, cellRenderState.focused);
        // A selected SourcePoint adds the recursion note after the label.
        if (sourcePoint.selected) {
          setTitle(" (The method calls itself recursively)");
        }
        
      } else if (data0 instanceof TechnologyRef) {
        TechnologyRef technologyRef = (TechnologyRef)data0;
        CallType technology = technologyRef.getTechnology();
        setIcon(technology.getIcon());
        setPosition(Spacing.small);
        setAction(technology.getShortLabel(), StyledColor.TEXT);
        setPosition(Spacing.small);
        setAction(StringUtils.shortName(technologyRef.name), StyledColor.MUTED);
        
        if (cellRenderState.focused) {
          // The tooltip is built only for the focused cell; with totalTime below 2 it offers the
          // single event, and otherwise describes the longest one, lastTime being divided by
          // 1000000 for milliseconds; this branch also keeps the average's divisor at 2 or more.
          setTooltip(technologyRef.totalTime < 2
            ? "Open event"
            : "Open the longest (" + Formats.formatInteger(technologyRef.lastTime / 1000000L) + "ms)" +
            " of " + Formats.formatInteger(technologyRef.totalTime) + " events (average " + 
            Formats.formatInteger(technologyRef.count / technologyRef.totalTime / 1000L) + " ms)");
        }
        
      } else if (data0 instanceof EmptyHolder) {
        setTitle("<Objects without allocation information>");
        
      } else {
        throw new IllegalArgumentException("Unknown data: " + data0);
      }
      
    } else if (value instanceof NamedItem) {
      setTitle(((NamedItem)value).getName());
      
    } else if (value instanceof MethodProbe) {
      MethodProbe method1 = (MethodProbe)value;
      appendMethodLabel(cellRenderState.table, method1, 0, cellRenderState.focused);
      
    } else {
      Assertions.fail();
    }
  }
  
  private void appendMethodLabel(TreeTable<?> table, MethodProbe method, int line, boolean focused) {
    if (table == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (method == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    appendMethodHeader(table, method, false, focused);
    String libraryName = method.getSourceFile();
    if (libraryName != null) {
      setPosition(Spacing.small);
      setAction(libraryName, StyledColor.TEXT);
      
      if (method.isNative) {
        setAction(" (native)", StyledColor.TEXT);
        
      } else if (line > 0) {
        setAction(":", StyledColor.TEXT);
        setAction(Integer.toString(line), StyledColor.TEXT);
      }
      
    } else if (method.isNative) {
      setAction(" (native)", StyledColor.TEXT);
    }
    
  }
  
  /**
   * Read once when the class loads; true by default, which makes hotspot ratios relative to the
   * row's thread total instead of the overall total.
   */
  private static final boolean perThreadMax = ConfigProperties.getBoolean("yjp.per.thread.max", true);
  
  /**
   * Returns null unless the frame's total is at least one unit and at least 3% of the thread
   * total; then a self share below 5% marks a caller of a hotspot, otherwise the hotspot itself.
   * Example: thread total 1000 and node total 50 give 0.05; self 2 gives 0.04 and the caller icon,
   * self 10 gives 0.2 and the hotspot icon.
   */
  private Icon hotspotIcon(ProfileThread thread, int frameId) {
    if (frameId == -1 || totals == null) {
      return null;
    }
    ProfileMetric metric = totals.metric;
    long threadTotal = perThreadMax && thread != null ?
      metric.valueFor(thread, 0) : metric.valueAt(0);
    // Guards the ratio below against a zero or negative total.
    if (threadTotal <= 0) return null;
    long nodeTotal = totals.metric.valueAt(frameId);
    if (nodeTotal < metric.getUnitWeight()) return null;
    float nodeToThreadValue = nodeTotal / (float)threadTotal;
    if (nodeToThreadValue < 0.03f) return null;
    float selfToNodeValue = totals.valueAt(frameId) / (float)nodeTotal;
    return selfToNodeValue < 0.05f ? Icons.callerOfHotSpot : Icons.hotSpotMethod;
  }
  
  /**
   * hasFilteredChildren adds the <...> marker; the call-counting list mode gets a plain icon with
   * no tooltip and never the marker.
   */
  private void appendMethodHeader(TreeTable<?> table, MethodProbe method, boolean hasFilteredChildren, boolean focused) {
    if (table == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (method == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    boolean filtered = FilterManager.getInstance().isFilteredFrame(method);
    Icon iconFrame;
    switch (mode2) {
    case DIRECT_CALL:
      iconFrame = filtered ? Icons.callDiagEmpty : Icons.callDiagFilled;
      break;
    case BACK_CALL:
      iconFrame = filtered ? Icons.callDiagEmptyDecorated : Icons.callDiagFilledDecorated;
      break;
    case METHOD_LIST:
      iconFrame = Icons.iconForState(filtered);
      break;
    case METHOD_LIST_CALL_COUNTING:
      iconFrame = Icons.iconForState(filtered);
      break;
    default:
      throw new UnexpectedValueException(mode2);
    }
    if (mode2 == CallTreeMode.METHOD_LIST_CALL_COUNTING) {
      setIcon(iconFrame);
    } else {
      setIcon(Icons.cachedEntry(iconFrame, filtered ? "Filtered method - see \"Settings | Filters\"" : "Non-filtered method - see \"Settings | Filters\""));
      if (hasFilteredChildren) {
        setAction(FILTERED_PLACEHOLDER, StyledColor.MUTED);
        if (focused) {
          setTooltip("Expand filtered calls");
        }
      }
    }

    if (method.isExcluded && table.getMarkMode() == MarkingMode.MARK_ADAPTIVE_TRACING) {
      setPosition(Spacing.extraSmall);
      setIcon(EXCLUDED_ICON);
    }

    setPosition(Spacing.small);
    
    if (method.isCallable()) {
      int flags0 = method.getTimeFlags(snapshot);
      // The [Wall Time] prefix appears only for callable methods whose flags include wall time
      // without the suspended flag.
      if (MethodProbe.WALL_TIME.matches(flags0) && !MethodProbe.SUSPENDED.matches(flags0)) {
        setTitle("[Wall Time] ");
      }
    }
    appendQualifiedName(this, method, false);
  }

  /**
   * Emits the package when not empty, then the class simple name and method name in the name
   * style, then the signature text; non-callable entries show only their name. addArgsToName picks
   * getFullName over getName.
   */
  public static void appendQualifiedName(ComponentBuilder builder, MethodProbe method, boolean addArgsToName) {
    if (!method.isCallable()) {
      builder.setTitle(method.getName());
      
    } else {
      ClassName cci = method.getClassName();
      String packageName = cci.getPackageName();
      if (!packageName.isEmpty()) {
        builder.setTitle(packageName).setTitle(".");
      }
      builder.setAction(cci.getSimpleName(), StyledColor.NAME);
  
      builder.setTitle(".");
      String methodName = addArgsToName ? method.getFullName() : method.getName();
      
      int boldPrefix = -1;
      if (boldPrefix < 0) {
        builder.setAction(methodName, StyledColor.NAME);
  
      } else {
        String bold = methodName.substring(0, boldPrefix + 1);
        String rest = methodName.substring(boldPrefix + 1);
        builder.setTitle(bold).setAction(rest, StyledColor.NAME);
      }
      builder.setTitle(method.getSignature().getName());
      
    }
  }

  /**
   * Plain-text form without the package; the argument list becomes (...) when appending it would
   * reach truncateLongerThan.
   */
  public static void appendTruncatedName(StringBuilder labelText, MethodProbe method, boolean addArgsToName, int truncateLongerThan) {
    if (!method.isCallable()) {
      labelText.append(method.getName());
      
    } else {
      ClassName cci = method.getClassName();
      labelText.append(cci.getSimpleName());

      labelText.append(".");
      String methodName = addArgsToName ? method.getFullName() : method.getName();
      
      int boldPrefix = -1;
      if (boldPrefix < 0) {
        labelText.append(methodName);
  
      } else {
        String bold = methodName.substring(0, boldPrefix + 1);
        String rest = methodName.substring(boldPrefix + 1);
        labelText.append(bold).append(rest);
      }
      
      String args = method.getSignature().getName();
      // Example with an empty builder: Foo.bar (7 chars) and args (int, String) (13 chars) give
      // 20; a limit of 20 or less yields Foo.bar(...), a limit of 21 keeps the args.
      int futureNameLength = labelText.length() + args.length();
      if (futureNameLength < truncateLongerThan) {
        labelText.append(args);
      } else {
        labelText.append("(...)");
      }
    }
  }
  
  /**
   * A TechnologyRef row opens its event unless its status is to be ignored; a call frame first
   * tries expandFiltered and otherwise collectFiltered when callers are collapsed. Other rows and
   * invalid frames do nothing, and the mode is not checked here.
   */
  protected void expandNode(TreeTable<? extends Row> table, Row node) {
    if (table == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (node == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    if (!(node instanceof RowData)) {
      return;
    }
    RowData nodeObject = (RowData)node;
    Object data = nodeObject.data;
    if (data instanceof TechnologyRef) {
      TechnologyRef ref = (TechnologyRef)data;
      int status = ref.status;
      if (!Table.shouldIgnoreRow(status)) {
        EventNavigator.showEvent(new ItemRef(snapshot, status));
      }    
      return;
    }
    
    if (!(data instanceof CallFrame)) {
      return;
    }
    int frameId = ((CallFrame)data).getIndex();
    if (!CallFrame.isValid(frameId)) {
      return;
    }

    ProfileThread thread = nodeObject.source;
    ProfileMetric[] summaries = getSummaries(table);
    if (CallTreeFilter.canExpandFiltered(snapshot, thread, frameId, summaries, nodeIndex)) {
      CallTreeFilter.expandFiltered(snapshot, table, thread, frameId, summaries, nodeIndex);
      
    } else if (CallTreeFilter.countFilteredCallers(snapshot, thread, frameId, nodeIndex) > 0) {
      CallTreeFilter.collectFiltered(snapshot, table, thread, frameId, nodeIndex);
    }
    
  }

  /**
   * Uses the CallTreeModel's measures, or ProfileMetric.NONE for any other model; these summaries
   * drive the nonzero checks in CallTreeFilter.
   */
  private ProfileMetric[] getSummaries(TreeTable<? extends Row> table) {
    if (table == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    ProfileMetric[] out;
    FilteredTreeModel model = table.getDataModel();
    if (model instanceof CallTreeModel) {
      out = ((CallTreeModel)model).measures;
      if (out != null) return out;

    } else {
      out = ProfileMetric.NONE;
      if (out != null) return out;
    }
    throw new IllegalStateException("Method must not return null");
  }
  
  /**
   * Expansion entry point: rejects nulls and hands the row to expandNode.
   */
  @Override
  protected void checkArguments(TreeTable table, Object expandedRow) {
    if (table == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (expandedRow == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    expandNode(table, (Row)expandedRow);
  }
}
