/*
 * Dialog for managing filters. It fills a local working list with new Setting objects built from
 * FilterManager's filters, shows them in a table with add, edit, copy, remove and activate-all or
 * activate-none actions, and offers two radio buttons that choose whether filters are applied. The
 * actions change the list and the table directly through package-private fields. The manager gets
 * nothing until ok(), which compares the list and the radio state with the manager's values,
 * applies them only if they differ, saves the manager to the workspace, and notifies it only when
 * something changed.
 */
package com.alvero.ui;

import com.alvero.settings.Workspace;
import com.alvero.snapshot.Setting;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionToolBar;
import com.alvero.export.ExportName;
import com.alvero.ui.scroll.ContentScrollPane;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.util.CleanupException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public final class FiltersPanel extends ActionDialog {
    /**
     * Working list edited by the actions; ok() turns it into an array for the manager.
     */
    final ArrayList<Setting> filters = new ArrayList<>();
    final TreeTable<Setting> table;
    private final JRadioButton enabledRadio;

    public FiltersPanel() {
        FilterManager rv = FilterManager.getInstance();
        for (Setting s : rv.getFilters()) {
            filters.add(new Setting(s));
        }

        FormBuilder fb = new FormBuilder(2);
        {
            fb.addRowSpanningText(
                            "Filters help you focus on your own application code by hiding internals of used libraries and frameworks.\nThe filters' effect in the interface:")
                    .insets(0, 0, 5, 0);
            enabledRadio = SwingUtil.radioButton(
                    "Apply filters: _hide successive calls of filtered methods, collapse stacks in call trees");
            fb.addRowSpanning(enabledRadio).insets(3, 0, 3, 0);
            JRadioButton disabledRadio =
                    SwingUtil.radioButton("_Don't apply filters: show all methods, full stacks in call trees");
            fb.addRowSpanning(disabledRadio).insets(0, 0, 3, 0);
            ButtonGroup effectGroup = new ButtonGroup();
            effectGroup.add(enabledRadio);
            effectGroup.add(disabledRadio);
            // The initial choice mirrors the manager's collapse flag; the two buttons are grouped
            // with one already selected, so ok() needs to read only enabledRadio.
            if (rv.collapse) {
                enabledRadio.setSelected(true);
            } else {
                disabledRadio.setSelected(true);
            }
        }
        {
            table = new FilterTable(
                    this, new FilterTableModel(this),
                    "filters", "No filters specified", ExportName.EMPTY);
            table.setShowRootHandles(false);
            ContentScrollPane tableSP = new TableScrollPane(table);
            tableSP.setPreferredSize(new Dimension(600, 300));
            fb.addRowSpanning(SwingUtil.label("_Specify classes to be filtered:", table)).insets(5, 0, 5, 10);
            fb.addVertical(tableSP).insets(0, 0, 0, 10);
            // One action group feeds both the table's key bindings and the vertical toolbar; every
            // action that changes filters calls table.refreshTree() afterwards.
            ActionGroup g = new ActionGroup<>(
                    Arrays.asList(new AddFilterAction(this), new EditFilterAction(this), new CopyFilterAction(this),
                                  new RemoveFilterAction(this),
                                  new SelectAllAction(this, "Ac_tivate All", true),
                                  new SelectAllAction(this, "Activate _None", false)));
            SwingUtils.bindKeyActions(table, g);
            fb.addFixed(new ActionToolBar(g, SwingConstants.VERTICAL)).anchor(Anchor.NORTH);
        }
        add(fb.createPanel(), BorderLayout.CENTER);

        setFocusComponent(table);
    }

    @Override
    protected HelpTopic createAuxiliaryPanel() {
        return HelpTopics.filters;
    }

    /**
     * Collects the names of all filters not equal to s; with null nothing is left out, because no
     * element equals null. E.g. filters A and B with s being B gives {A}.
     */
    private HashSet<String> namesExcept(Setting s) {
        HashSet<String> rv = new HashSet();
        for (Setting filter : filters) {
            if (!filter.equals(s)) {
                rv.add(filter.getName());
            }
        }
        return rv;
    }

    @Override
    public void ok() {
        FilterManager rv = FilterManager.getInstance();
        Setting[] oldFilters = rv.getFilters();
        boolean oldCollapse = rv.collapse;
        Setting[] newFilters = filters.toArray(new Setting[0]);
        boolean newCollapse = enabledRadio.isSelected();
        // Arrays.equals compares element by element with Setting.equals, so if every filter stays
        // equal and the radio choice is unchanged, nothing is applied.
        boolean changedObjectState = !Arrays.equals(oldFilters, newFilters) || (oldCollapse != newCollapse);
        if (changedObjectState) {
            rv.collapse = newCollapse;
            rv.setFilters(newFilters);
        }

        // Saving happens even when nothing changed; on failure a CleanupException is thrown before
        // notification and super.ok(), after the manager already holds any new values.
        try {
            Workspace.current().saveComponent(rv);
        } catch (Exception e) {
            throw new CleanupException("Cannot write filter settings", e);
        }

        // Notification comes only after a successful save and only for a real change.
        if (changedObjectState) {
            rv.notifyFiltersChanged();
        }

        super.ok();
    }

    /**
     * Shared by add, copy and edit: a Setting already in filters is edited in place, and any other
     * Setting is appended only after the dialog returns OK. Cancelling returns early, with no
     * refresh.
     */
    final void openFilterDialog(String title, Setting s) {
        if (title == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (s == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        boolean added = !filters.contains(s);
        // An addition keeps every existing name in the check, while an edit drops the filter's own
        // name so that the filter can keep it.
        FilterEditPanel dialog = new FilterEditPanel(s, namesExcept(added ? null : s));
        dialog.setFocusComponent((JComponent) dialog.nameField);
        if (!(dialog.prompt(title).isOk())) {
            return;
        }

        if (added) {
            filters.add(s);
        }
        // After OK the table is rebuilt, the new or edited filter is selected, and the table gets
        // focus.
        table.refreshTree();
        table.selectValue(s);
        SwingUtils.focusComponent((Component) table);
    }
}
