/*
 * Draws the problem-count column from an inspection's state. Not-run and in-progress inspections
 * show plain text, and a finished run with zero problems shows 0 in the positive style. A nonzero
 * count is shown through Formats.formatInteger, a cancelled run shows disabled text, and any node
 * that is not an InspectionPanel goes to Assertions.fail.
 */
package com.alvero.n.inspection_view;

import com.alvero.ui.AbstractDataRenderer;
import com.alvero.ui.StyledColor;
import com.alvero.deadlock.Formats;
import com.alvero.treetable.CellRenderState;
import com.alvero.util.Assertions;

final class ProblemCountRenderer extends AbstractDataRenderer<Inspectable> {
    /**
     * Kept private; instances are created through the public constructor below.
     */
    private ProblemCountRenderer() {}

    @Override
    protected final void configure(CellRenderState<? extends Inspectable> state) {
        if (state == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        Inspectable node = state.value;

        if (node instanceof InspectionPanel) {
            InspectionPanel inspection = (InspectionPanel) node;

            switch (inspection.state) {
                case NOT_CALCULATED:
                    setText("Not run yet");
                    break;
                case IN_PROGRESS:
                    setText("Analyzing...");
                    break;
                case COMPLETED:
                    // Only an exact zero gets the styled action text; any other count, such as
                    // 1234, is shown as plain formatted text.
                    if (inspection.result == 0) {
                        setAction("0", StyledColor.positive);
                    } else {
                        setText(Formats.formatInteger(inspection.result));
                    }
                    break;
                case CANCELLED:
                    setAction("Canceled", StyledColor.disabled);
                    break;
            }
        } else {
            Assertions.fail();
        }
    }

    // Access constructor; the argument is always null
    public ProblemCountRenderer(SelectionUpdater accessTag) {
        this();
    }
}
