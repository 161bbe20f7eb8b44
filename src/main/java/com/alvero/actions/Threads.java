package com.alvero.actions;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.ViewContext;

/**
 * Action base typed to ViewContext. It declares nothing of its own.
 */
public abstract class Threads extends ActionItem<ViewContext>
{
}
