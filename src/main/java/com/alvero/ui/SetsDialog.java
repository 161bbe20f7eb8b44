package com.alvero.ui;

import com.alvero.query.filter.XmlSelector;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionToolBar;
import com.alvero.export.ExportName;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.ui.scroll.ContentScrollPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

public final class SetsDialog extends ActionDialog {
    /**
     * Working list shown in the table; SetsTableModel.getRoots turns it into an array on each
     * rebuild.
     */
    final ArrayList<XmlSelector> sets = new ArrayList<>();
    final TreeTable<XmlSelector> table; 
        
    public SetsDialog() {
        {
            for (XmlSelector s : SetCollection.getInstance().getSets()) {
                // Each entry is a new XmlSelector built from the stored one, and the stored list
                // is replaced only in ok().
                sets.add(new XmlSelector(s));
            }
        }
        
        JPanel panel = new JPanel(new GridBagLayout());

        {
            SetsTableModel model = new SetsTableModel(this);
            table = new SetsTable(this, model, "sets", "No sets configured", ExportName.EMPTY);
            table.setShowRootHandles(false);
            table.setColoringEnabled(false);
            ContentScrollPane scrollPane = new TableScrollPane(table);
            Dimension d = new Dimension(550, 400);
            scrollPane.setPreferredSize(d);
            // The table sits in column 0, spans two rows and takes all extra space.
            panel.add(scrollPane, new LayoutConstraints(0, 1, 1, 2, 1, 1, Anchor.CENTER, Fill.BOTH));
        }

        {
            final ActionGroup actionGroup = new ActionGroup();
            final AddSetAction addAction = new AddSetAction(this);
            { 
                actionGroup.addAction(addAction);
                KeyStroke k = addAction.getAcceleratorKey();
                // Also registered on the table, so Insert works while the table has focus and not
                // only through the toolbar.
                table.registerKeyboardAction(addAction, k, JComponent.WHEN_FOCUSED);
            }
            {
                final EditSetAction a = new EditSetAction(this);
                // Edit gets no keystroke on the table, only its toolbar entry.
                actionGroup.addAction(a);
            }
            {
                final CopySetAction action = new CopySetAction(this);
                actionGroup.addAction(action);
                KeyStroke k = action.getAcceleratorKey();
                table.registerKeyboardAction(action, k, JComponent.WHEN_FOCUSED);
            }
            {
                final RemoveAction action = new RemoveAction(this);
                actionGroup.addAction(action);
                KeyStroke k = action.getAcceleratorKey();
                table.registerKeyboardAction(action, k, JComponent.WHEN_FOCUSED);
            }
            panel.add(new ActionToolBar(actionGroup, SwingConstants.VERTICAL), new LayoutConstraints(1, 1, 1, 1, 0, 0, Anchor.NORTH, Fill.NONE, new Insets(0, 10, 0, 0)));
        }

        add(panel, BorderLayout.CENTER);

        setFocusComponent(table);
    }

    @Override
    protected HelpTopic getHelpTopic() {
        return ConfigHelpTopics.language;
    }
    
    /**
     * Collects the describe() names of every listed set except those equal to selector; with null
     * nothing is excluded, because by the equals contract equals(null) is false.
     */
    private HashSet<String> getOtherNames(final XmlSelector selector) {
        HashSet<String> existingNames = new HashSet<>();
        for (XmlSelector s : sets) {
            if (!s.equals(selector)) {
                String name = s.describe();
                existingNames.add(name);
            }
        }
        return existingNames;
    }
    
    @Override
    public void ok() {
        // Replaces the stored sets with the working list, keeping its current order.
        XmlSelector[] selectors = sets.toArray(new XmlSelector[0]);
        SetCollection.getInstance().setSets(selectors);
        super.ok();
    }

    /**
     * Fills one table cell. The checkbox shows includeSubclasses, and the text is the set's name,
     * prefixed with "[Invalid] " in the error style when isValid is false.
     */
    final void renderRow(XmlSelector selector, JCheckBox d, RichLabel e, boolean selected) {
        d.setSelected(selector.getIncludeSubclasses());
        if (!selector.isValid()) {
            e.addText("[Invalid] " + selector.describe(), StyledColor.ERROR, selected);
        } else {
            e.addText(selector.describe(), StyledColor.DEFAULT, selected);
        }
    }
    
    final void editSet(final String title, final XmlSelector set) {
        // contains uses equals, so a set equal to a listed one is treated as existing: its own
        // name is exempt from the uniqueness check, and it is not appended again.
        boolean isOld = sets.contains(set);
        final SetEditDialog d = new SetEditDialog(set, getOtherNames(isOld ? set : null));
        // On cancel it returns without touching the list, because SetEditDialog writes to the set
        // only on confirm.
        if (!d.prompt(title).isConfirmed()) return;
        if (!isOld) {
            sets.add(set);
        }
        // The table is rebuilt from the list before selecting, so a newly appended set has a row
        // to select.
        table.refreshTree();
        table.selectValue(set);
        SwingUtils.focusComponent(table);
    }
}
