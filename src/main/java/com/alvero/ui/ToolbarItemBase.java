package com.alvero.ui;

import com.alvero.n.actions.AlignableComponent;
import com.alvero.n.actions.Alignment;
import com.alvero.n.actions.SimpleAction;

import java.awt.Dimension;

/**
 * Base for toolbar items: 36x36 icons, always left-aligned; getAlignment is final so subclasses
 * cannot change it.
 */
abstract class ToolbarItemBase extends SimpleAction implements AlignableComponent {
    public ToolbarItemBase() {
        setIconSize(new Dimension(36, 36));
    }

    @Override
    public final Alignment getAlignment() {
        return Alignment.LEFT;
    }
}
