/*
 * A hyperlink that runs the given listener when clicked; its isVertical override returns a flag
 * set holding only 3.
 */
package com.alvero.ui;

import org.jetbrains.annotations.NotNull;

import java.awt.event.ActionListener;

final class ActionLink extends Hyperlink {
    public ActionLink(String text, ActionListener l) {
        super(text, l);
    }

    @Override
    @NotNull
    protected FlagSet isVertical() {
        FlagSet set = new FlagSet().plus(3);
        return set;
    }
}
