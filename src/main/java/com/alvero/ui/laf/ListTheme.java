/*
 * Installs list, file chooser and option pane entries into UIDefaults, taking the list colours
 * from LafTheme.TABLE. rowBackground is built once per instance. installDefaults rejects a null
 * table, then writes its keys in order, reading List.noFocusBorder from the same table before it
 * writes anything.
 */
package com.alvero.ui.laf;

import com.alvero.ui.IconCache;
import com.alvero.ui.Icons;
import com.alvero.ui.SwitchableColor;
import com.alvero.ui.theme.WeakInstanceRegistry;

import java.awt.Color;

import javax.swing.UIDefaults;

public final class ListTheme extends WeakInstanceRegistry {
    public final SwitchableColor rowBackground = new SwitchableColor(LafTheme.LIST_BG, LafTheme.scale(LafTheme.PANEL_BACKGROUND, 1.3));

    @Override
    public void installDefaults(UIDefaults localUIDefaults) {
        if (localUIDefaults == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Copies the no-focus border into the focus key, so a focused cell gets the same border.
        // If List.noFocusBorder is absent, get returns null, and put with null removes the focus
        // key.
        localUIDefaults.put("List.focusCellHighlightBorder", localUIDefaults.get("List.noFocusBorder"));
        // Row 0's selected colour is fetched once and shared by the list, text area and text pane
        // selection keys, so all three match.
        Color selection = LafTheme.TABLE.getRowColor(0, true);
        localUIDefaults.put("List.background", LafTheme.TABLE.getRowColor(0, false));
        localUIDefaults.put("List.foreground", LafTheme.TABLE.getSelectionColor(false));
        localUIDefaults.put("List.selectionForeground", LafTheme.TABLE.getSelectionColor(true));
        localUIDefaults.put("List.selectionBackground", selection);
        localUIDefaults.put("TextArea.selectionBackground", selection);
        localUIDefaults.put("TextPane.selectionBackground", selection);
        // Each file view and file chooser icon is loaded through IconCache.loadIcon each time
        // installDefaults runs.
        localUIDefaults.put("FileView.computerIcon", IconCache.loadIcon("/file-view/computer.png"));
        localUIDefaults.put("FileView.directoryIcon", IconCache.loadIcon("/package.png"));
        localUIDefaults.put("FileView.fileIcon", IconCache.loadIcon("/file-view/file.png"));
        localUIDefaults.put("FileView.floppyDriveIcon", IconCache.loadIcon("/file-view/floppy-drive.png"));
        localUIDefaults.put("FileView.hardDriveIcon", IconCache.loadIcon("/file-view/hard-drive.png"));
        localUIDefaults.put("FileChooser.listViewBackground", LafTheme.BACKGROUND);
        localUIDefaults.put("FileChooser.detailsViewIcon", IconCache.loadIcon("/file-view/details.png"));
        localUIDefaults.put("FileChooser.homeFolderIcon", IconCache.loadIcon("/file-view/home.png"));
        localUIDefaults.put("FileChooser.listViewIcon", IconCache.loadIcon("/file-view/list.png"));
        localUIDefaults.put("FileChooser.newFolderIcon", IconCache.loadIcon("/file-view/new.png"));
        localUIDefaults.put("FileChooser.upFolderIcon", IconCache.loadIcon("/file-view/up.png"));
        localUIDefaults.put("OptionPane.background", LafTheme.BACKGROUND);
        // The four option pane icons are the shared objects held by Icons, not fresh loads.
        localUIDefaults.put("OptionPane.errorIcon", Icons.errorIcon);
        localUIDefaults.put("OptionPane.informationIcon", Icons.informationIcon);
        localUIDefaults.put("OptionPane.questionIcon", Icons.questionIcon);
        localUIDefaults.put("OptionPane.warningIcon", Icons.warningIcon);
        localUIDefaults.put("TitledBorder.titleColor", LafTheme.FOREGROUND);
    }
}
