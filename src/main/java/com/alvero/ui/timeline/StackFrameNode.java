/*
 * Builds the row for one stack frame. render looks up the method by frame index through the
 * owner's profile and draws, in order: a filter icon, the qualified name, the source file with a
 * line number or native marker, caller markers, and a recursion count. leave opens the method in
 * the IDE at the stored line. StackTraceView.buildStackFrames creates these nodes and folds
 * consecutive frames of the same method into one node, passing the folded indexes as
 * recursiveIndexes.
 */
package com.alvero.ui.timeline;

import com.alvero.deobfuscator.ClassName;
import com.alvero.ide.IdeIntegration;
import com.alvero.snapshot.MethodProbe;
import com.alvero.heap.model.RootReference;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.treetable.CellRenderState;
import com.alvero.util.ArrayUtil;
import com.alvero.util.StringUtils;

import java.util.ArrayList;

class StackFrameNode extends StackNode {
  private final int methodIndex;
  private final boolean filtered;
  private final int lineNumber;
  /**
   * Holds the frame indexes folded into this node, or null when none were folded. Its length plus
   * one is the total call count shown.
   */
  final int[] recursiveIndexes;
  /**
   * This is the incoming list passed to buildStackFrames, so it may be shared between frames. When
   * it is null, no caller markers are drawn.
   */
  private final ArrayList<RootReference> callers;
  final StackTraceView owner;

  public StackFrameNode(final StackTraceView owner, final int methodIndex, boolean filtered, int lineNumber, final int[] recursiveIndexes, ArrayList callers) {
    super();
    this.owner = owner;
    this.methodIndex = methodIndex;
    this.filtered = filtered;
    this.lineNumber = lineNumber;
    this.recursiveIndexes = recursiveIndexes;
    this.callers = callers;
  }

  @Override
  public void render(final CellRenderState<? extends StackNode> renderState, RichLabel label) {
    if(renderState == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if(label == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    label.addIcon(filtered ? StackTraceView.filteredIcon : StackTraceView.nonFilteredIcon);
    label.addSpacing(Spacing.small);
    // A null method ends the row with a placeholder. File, caller markers and search highlighting
    // are then skipped.
    MethodProbe method = owner.profile.getMethod(methodIndex);
    if (method == null) {
      label.appendText("<no method info available>");
      return;
    }
    final ClassName info = method.getClassName();
    String startname = info.getNestedName();
    String packageName = info.getPackageName();
    if (!packageName.isEmpty()) {
      label.appendText(packageName).appendText(".");
    }
    // With a source file, the class-and-method part is link-styled with an "Open in IDE" prefix
    // and the signature name follows. Without one, the name is plain text with no signature.
    if (method.getSourceFile() == null) {
      label.appendText(startname + "." + method.getName());
    } else {
      startname += "." + method.getName();
      label.addText(startname, StyledColor.LINK);
      label.setPrefix("Open in IDE");
      label.appendText(method.getSignature().getName());
    }

    String file = method.getSourceFile();
    if(file != null) {
      label.addSpacing(Spacing.spaceWidth);
      label.addText(file, StyledColor.MUTED);
      // Native methods never show a line number. For other methods, only a positive line is shown:
      // 42 gives "File.java:42", while 0 or -1 shows the file alone.
      if (method.isNative) {
        label.addText(" (native)", StyledColor.MUTED);
      } else if(lineNumber > 0){
        label.addText(":", StyledColor.MUTED);
        label.addText(Integer.toString(lineNumber), StyledColor.MUTED);
      }
      label.addSpacing(Spacing.spaceWidth);
    }
    if(callers != null) {
      boolean calledHere = false;
      boolean arrowShown = false;
      for(RootReference root : callers) {
        // A root counts when its depth equals this frame or any folded recursive frame. That way a
        // merged node shows the callers of every frame it stands for.
        if(methodIndex == root.depth || recursiveIndexes != null && ArrayUtil.indexOf(recursiveIndexes, root.depth) != -1) {
          calledHere = true;
          String n = root.describe(owner.profile);
          if (!StringUtils.isEmpty(n)) {
            StringBuilder sb = new StringBuilder();
            // The first described root opens with an arrow and later ones are comma-separated:
            // roots "a" and "b" give "<---  'a',  'b'".
            if (arrowShown) {
              sb.append(", ");
            } else {
              sb.append("<--- ");
              arrowShown = true;
            }
            sb.append(" '").append(n).append("'");
            label.addText(sb.toString(), StyledColor.HIGHLIGHT);
          }
        }
      }
      // When roots matched but all their descriptions were empty, a plain "Here" marker still
      // flags the frame.
      if (!arrowShown && calledHere) {
        label.addText(" <--- Here", StyledColor.HIGHLIGHT);
      }
    }
    if (recursiveIndexes != null) {
      // recursiveIndexes holds only the extra frames, so two folded frames give "<3 recursive
      // calls>".
      label.addText(" <" + (recursiveIndexes.length + 1) + " recursive calls>", StyledColor.MUTED);
    }
    if (owner.methodMatcher != null) {
      label.setSearchMatcher(owner.methodMatcher);
    }
  }

  @Override
  public void leave() {
    MethodProbe method = owner.profile.getMethod(methodIndex);
    if (method != null) {
      IdeIntegration.openMethodInIde(owner.profile, method, lineNumber);
    }
  }
}
