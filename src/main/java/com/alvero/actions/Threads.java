package com.alvero.actions;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

/**
 * Action base typed to UiContext. It declares nothing of its own.
 */
public abstract class Threads extends ActionItem<UiContext>
{
}
