/*
 * Scroll pane for the applications table whose preferred size asks for the header plus three rows
 * of height and zero width, leaving the width to the GridBag fill.
 */
package com.alvero.attach.ui;

import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;

import java.awt.Dimension;

class AppsScrollPane extends TableScrollPane
{
        final AppsPanel owner;
    
    AppsScrollPane(final AppsPanel owner, final TreeTable tree) {
        super(tree);
        this.owner = owner;
    }
    
    @Override
    public Dimension getPreferredSize() {
        // For example, with a 26-pixel header and 20-pixel rows the preferred height is 26 + 3 ×
        // 20 = 86.
        final int height = this.owner.table.getHeader().getPreferredSize().height + 3 * this.owner.table.getRowHeight();
        return new Dimension(0, height);
    }
}
