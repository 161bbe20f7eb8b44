/*
 * Builds the application's main window around a fixed layered pane and content pane, and registers
 * the frame in its root pane's context under the app-frame key. The standard JFrame pane setters
 * are blocked, so the panes can only be reached through the typed getters and setters here. A
 * DialogStack built in the constructor is installed when the native peer is created and
 * uninstalled before the peer is released. The title is rebuilt from a prefix, the fixed product
 * name and a suffix whenever either part changes.
 */
package com.alvero.n.menu;

import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.n.binding.SupplierBinding;
import com.alvero.ui.FixedFocusTraversalPolicy;
import com.alvero.ui.Icons;
import com.alvero.util.StringUtils;

import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.WindowConstants;

public class AppFrame extends JFrame {
    private String titlePrefix = "";
    private String titleSuffix = "";
    private final DialogStack lifecycleListener;

    public AppFrame() {
        setIconImage(Icons.productLogo.getImage());
        setFocusTraversalPolicy(new FixedFocusTraversalPolicy());

        // The close button does nothing by itself, so any close handling has to come from a window
        // listener added to the frame.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        // Both panes go in through the typed helpers because the overridden JFrame setters below
        // throw.
        setLayeredPanel(new OverlayPane(this));
        setContentPanel(new ContentPane());

        ContextRegistry.addContext(rootPane, new SupplierBinding(ContextKey.APP_FRAME, this));

        updateTitle();

        lifecycleListener = new DialogStack(this);
    }

    public final DialogStack getLifecycleListener() {
        DialogStack theResult = lifecycleListener;
        if (theResult == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return theResult;
    }

    @Override
    public void addNotify() {
        // The peer is created first, so the DialogStack is installed only on a displayable frame.
        super.addNotify();

        lifecycleListener.install();
    }

    @Override
    public void removeNotify() {
        // Uninstalled before the superclass releases the peer, mirroring the order used in
        // addNotify.
        lifecycleListener.uninstall();

        super.removeNotify();
    }

    /**
     * Returns null in this class; a subclass can override it to supply a toolbar component.
     */
    public JComponent getToolbar() {
        return null;
    }

    public final ContentPane getContentPanel() {
        // The cast holds because the content pane can only be set through setContentPanel, which
        // accepts only a ContentPane.
        ContentPane theResult = (ContentPane) getContentPane();
        if (theResult == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return theResult;
    }


    private void setContentPanel(ContentPane panel) {
        if (panel == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        super.setContentPane(panel);
    }

    @Override
    public final void setContentPane(Container contentPane) {
        throw new UnsupportedOperationException();
    }

    public final OverlayPane getLayeredPanel() {
        OverlayPane theResult = (OverlayPane) getLayeredPane();
        if (theResult == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return theResult;
    }

    public final void setLayeredPanel(OverlayPane layeredPane) {
        if (layeredPane == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        super.setLayeredPane(layeredPane);
    }

    @Override
    public final void setLayeredPane(JLayeredPane layeredPane) {
        throw new UnsupportedOperationException();
    }

    /**
     * Example: prefix "Snapshot" becomes "Snapshot - " followed by the product name; a prefix that
     * already ends in " - " is not given a second separator; an empty prefix adds nothing. The
     * suffix is then joined through StringUtils.appendWithSeparator with the same separator.
     */
    private void updateTitle() {
        StringBuilder newTitle = new StringBuilder(titlePrefix);

        if (newTitle.length() > 0 && !titlePrefix.endsWith(" - ")) {
            newTitle.append(" - ");
        }

        newTitle.append("Heapscope Java Profiler 2019.1-b117");
        StringUtils.appendWithSeparator(newTitle, titleSuffix, " - ");

        setTitle(newTitle.toString());
    }

    public final void setTitlePrefix(CharSequence s) {
        // Null is rejected, but an empty string is accepted and clears the prefix.
        if (s == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        titlePrefix = s.toString();
        updateTitle();
    }

    public final void setTitleSuffix(CharSequence s) {
        if (s == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        titleSuffix = s.toString();
        updateTitle();
    }
}
