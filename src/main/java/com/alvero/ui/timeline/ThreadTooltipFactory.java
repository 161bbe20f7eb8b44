/*
 * Lazily created tooltip callout for thread timelines. compute delegates to createTooltipPanel,
 * which wraps an empty FormPanel2 in the label font inside a CalloutPanel. The panel is padded by
 * one text height on each side, with side NONE and INTERIOR_AND_EXTERIOR mode. ThreadListView
 * refills the form for each selection.
 */
package com.alvero.ui.timeline;

import com.alvero.ui.Fonts;
import com.alvero.ui.FormPanel2;
import com.alvero.ui.Spacing;
import com.alvero.n.callout.CalloutPanel;
import com.alvero.n.callout.ContainsMode;
import com.alvero.n.callout.Side;
import com.alvero.ui.laf.LafTheme;
import com.alvero.util.Lazy;

import java.awt.Insets;

final class ThreadTooltipFactory
    extends Lazy
{
    private ThreadTooltipFactory(ThreadListView owner)
    {
      super();

      this.owner = owner;
    }

    final ThreadListView owner;

    protected CalloutPanel<FormPanel2> createTooltipPanel()
    {
        final FormPanel2 content = new FormPanel2();
        content.setFont(Fonts.getLabelFont());

        final CalloutPanel<FormPanel2> callout = new CalloutPanel<>(content);
        // The padding scales with the form's font through a single text height.
        final int inset = Spacing.textHeight(content, 1.0);
        callout.setPadding(new Insets(inset, inset, inset, inset));

        callout.setSide(Side.NONE);
        callout.setMode(ContainsMode.INTERIOR_AND_EXTERIOR);

        if (callout == null) {
            throw new IllegalStateException("Method must not return null");
        }

        return callout;
    }

    @Override
    protected Object compute()
    {
        final CalloutPanel<FormPanel2> callout = this.createTooltipPanel();
        if (callout == null) {
            throw new IllegalStateException("Method must not return null");
        }

        return callout;
    }

    /**
     * The marker is ignored; it only separates this public constructor from the private one.
     */
    public ThreadTooltipFactory(ThreadListView owner, ConstructorMarker marker)
    {
      this(owner);
    }
}
