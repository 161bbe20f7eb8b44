/*
 * Tree-table node for one stack frame in a deadlock view. render draws the declaring class and
 * method name followed by the file and line, or a native marker. leave asks IdeIntegration to open
 * the frame's class, at its line when one is known, using the owning panel's profiled session.
 */
package com.alvero.deadlock;

import com.alvero.ide.IdeIntegration;
import com.alvero.runtime.StackTraceElementRes;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.ui.timeline.StackNode;
import com.alvero.treetable.CellRenderState;

class StackFrameLink extends StackNode {
    final DeadlockPanel owner;
    final StackTraceElementRes frame;

    public StackFrameLink(DeadlockPanel owner, StackTraceElementRes frame) {
        this.owner = owner;
        this.frame = frame;
    }

    @Override
    public void render(CellRenderState<? extends StackNode> state, RichLabel label) {
        if (state == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (label == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        // The class name is split at the last occurrence of character 46. The part up to and
        // including it is plain text, and the rest plus "." and the method name is styled as a
        // member name. With no such character, the whole class name and method are styled.
        int i = frame.myDeclaringClass.lastIndexOf(46);
        if (i != -1) {
            label.appendText(frame.myDeclaringClass.substring(0, i + 1));
            label.addText(frame.myDeclaringClass.substring(i + 1) + "." + frame.myMethod, StyledColor.MEMBER_NAME);
        } else {
            label.addText(frame.myDeclaringClass + "." + frame.myMethod, StyledColor.MEMBER_NAME);
        }

        label.setPrefix("Open in IDE");
        if (frame.myFileName != null) {
            label.addSpacing(Spacing.spaceWidth);
            label.addText(frame.myFileName, StyledColor.LOCATION);
        }

        // Native frames end with " (native)". Otherwise a positive line such as 42 appends ":" and
        // "42". A line of 0 or below adds nothing after the file name.
        if (frame.isNativeMethod()) {
            label.addText(" (native)", StyledColor.LOCATION);
        } else if (frame.myLineNumber > 0) {
            label.addText(":", StyledColor.LOCATION);
            label.addText(Integer.toString(frame.myLineNumber), StyledColor.LOCATION);
        }
    }

    @Override
    public void leave() {
        // A line number of 0 or above opens the class at that line, and a negative number opens
        // only the class.
        if (frame.myLineNumber >= 0) {
            IdeIntegration.openClassAtLine(this.owner.profiledSession, this.frame.myDeclaringClass, this.frame.myLineNumber);
        } else {
            IdeIntegration.openClassInIde(this.owner.profiledSession, this.frame.myDeclaringClass);
        }
    }
}
