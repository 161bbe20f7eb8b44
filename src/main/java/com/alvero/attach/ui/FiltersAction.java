/*
 * Toolbar action whose icon is the filter image with a small downward triangle laid over it. Each
 * click opens a popup below the button that holds the development-tools checkbox.
 */
package com.alvero.attach.ui;

import com.alvero.ui.IconCache;
import com.alvero.ui.OverlayTransform;
import com.alvero.ui.SwitchableColor;
import com.alvero.ui.TransformedIcon;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.actions.ContextPopupMenu;
import com.alvero.n.binding.UiContext;
import com.alvero.ui.laf.TriangleDirection;
import com.alvero.ui.laf.TriangleIcon;
import com.alvero.util.Asserts;

import java.awt.Color;

import javax.swing.JComponent;

final class FiltersAction extends ActionItem<UiContext>
{
    
    final AppsPanel owner;
    
    public FiltersAction(final AppsPanel owner) {
        super();
        this.owner = owner;
        // Two colours for the triangle; SwitchableColor picks one of them.
        final SwitchableColor sc = new SwitchableColor(Color.GRAY, Color.LIGHT_GRAY);
        final TriangleIcon triangleIcon = new TriangleIcon(sc, TriangleDirection.BOTTOM, 5, 3);
        // The triangle is laid over the filter image at offset (11, 13).
        this.setSmallIcon(new TransformedIcon(IconCache.loadIcon("/filter.png"), new OverlayTransform(triangleIcon, 11, 13)));
        this.setName("Show filters...");
    }
    
    @Override
    public void performAction(final UiContext uiContext) {
        if (uiContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The menu is built anew on each click, so HideToolsAction reads the current root state
        // before it is shown.
        final ActionGroup<UiContext> actions = new ActionGroup<UiContext>();
        actions.addAction((ActionItem<UiContext>)new HideToolsAction(this.owner));
        final JComponent source = this.getPeer();
        if (source == null) {
            Asserts.fail();
        }
        // The popup opens at the button's left edge and at y equal to its height, so it hangs just
        // below the button.
        new ContextPopupMenu(actions, source).show(source, 0, source.getHeight());
    }
}
