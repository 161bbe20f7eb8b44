/*
 * Declares the operations a search component's UI must support: activation, refresh and detaching,
 * layout, painting, bounds and border updates, raw key input, a drop target, property-change
 * listeners and named flags; no behaviour is defined here.
 */
package com.alvero.treetable;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.beans.PropertyChangeListener;

public interface SearchComponentUi {
    void isActive ();
    void refresh ();
    void detach ();

    void layoutChildren ();
    void revalidate2 ();
    void paintBackground (Graphics g);
    void paintForeground (Graphics g);
    void updateBorder ();
    void setBounds2 (Rectangle bounds);
    void handleEvent (long time, int modifiersEx, int keyCode, int keyChar, int id);
    DropTarget getDropTarget2 ();
    void addListener (PropertyChangeListener listener);
    void removeListener (PropertyChangeListener listener);
    void setFlags (String name, boolean on, boolean repaint);
    void firePropertyChange2 (String name, Object oldValue, Object newValue);
}
