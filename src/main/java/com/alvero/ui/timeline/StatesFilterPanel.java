/*
 * Side panel that gathers the thread view's filter and sort choices and pushes them into the
 * owner's session. The constructor stacks its rows in one GridBag column, each on the next row
 * index, and ends with a TableSelectionPanel that takes the spare height. applyFilter merges the
 * state, internal-thread and thread-pattern controls into one LiveStateFilter, and applySort
 * merges the sort and order combos into one comparator. The idle and events check boxes write
 * straight to the session, and updateSummary rewrites the match count label.
 */
package com.alvero.ui.timeline;

import com.alvero.n.calltree2.EventColors;
import com.alvero.n.calltree2.TableSelectionPanel;
import com.alvero.treetable.TableScrollPane;
import com.alvero.settings.StringArrayPreference;
import com.alvero.ui.Anchor;
import com.alvero.ui.CellConstraints;
import com.alvero.ui.CellKind;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.Fill;
import com.alvero.ui.Fonts;
import com.alvero.ui.ItemComboBox;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.PatternField;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.laf.ColoredBorder;
import com.alvero.ui.laf.LafTheme;
import com.alvero.util.ArrayUtil;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

final class StatesFilterPanel
    extends JPanel {
    /**
     * Supplies the session and the content item count; it is not null-checked, and a null owner
     * fails when owner.session is first read in the constructor.
     */
    final ThreadStatePanel owner;
    /**
     * Its text is rebuilt by updateSummary and sits in the heading row after the "Show" caption.
     */
    private final RichLabel  summaryLabel = new RichLabel(CellKind.COMPONENT);
    private final ItemComboBox<ThreadFilter>     stateFilter;
    private final JCheckBox   showInternalThreads;
    private final PatternField   threadFilter;
    /**
     * Holds one instance of each of the five comparators, which are created once and reused;
     * applySort wraps the selected one only for descending order.
     */
    private final ItemComboBox<NamedComparator> sortBox;
    /**
     * Index 0 means ascending and 1 descending; applySort reads only the index, so the two strings
     * must keep this order.
     */
    private final ItemComboBox<String>     orderBox;
    private final TableSelectionPanel        table;

    public StatesFilterPanel(ThreadStatePanel owner, EventColors colorGroup) {
        super(new GridBagLayout());
        if (colorGroup == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.owner = owner;
        // Incremented after each add, so every component gets its own GridBag row; the final table
        // uses the current value without incrementing.
        int currentRow = 0;

        // Integer.MAX_VALUE columns keep these cells on one line. The FormBuilder(2)
        // further down lays the filters out as label and field pairs.
        FormBuilder builder = new FormBuilder(Integer.MAX_VALUE);
        builder.addFixed(SwingUtils.createCaptionLabel("Show"));
        builder.addStretchCell();
        summaryLabel.setFont(Fonts.getItalicFont());
        builder.addFixed(summaryLabel);

        JPanel panel = builder.createTransparentPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(Spacing.toPixels(
                    0.5d), Spacing.toPixels(1.0d), Spacing.toPixels(0.5d),
                Spacing.toPixels(1.0d)));
        add(panel,
            new LayoutConstraints(0, currentRow++, 1, 1, 1.0, 0.0,
                Anchor.WEST, Fill.HORIZONTAL));

        builder = new FormBuilder(Integer.MAX_VALUE);

        stateFilter = SwingUtils.createComboBox(ThreadFilter.values());
        // The default is selected before the item listener is attached, so it does not trigger
        // applyFilter during construction.
        stateFilter.setSelectedItem(ThreadFilter.LIVE_AND_FINISHED);
        SwingUtils.onItemChanged(stateFilter, this::applyFilter);
        builder.addFixed(stateFilter);
        builder.addStretchCell();

        add(builder.createTransparentPanel(),
            new LayoutConstraints(0, currentRow++, 1, 1, 1.0, 0.0,
                Anchor.WEST, Fill.HORIZONTAL,
                new Insets(0, Spacing.toPixels(2.0d), Spacing.toPixels(
                        0.5d), 0)));

        builder = new FormBuilder(Integer.MAX_VALUE);
        showInternalThreads = SwingUtil.checkBox("_JVM & Agent internal threads");
        // The check box state is read inside applyFilter rather than passed in, so any toggle
        // rebuilds the filter from all three controls.
        showInternalThreads.addActionListener(actionEvent -> applyFilter());
        builder.addFixed(showInternalThreads);
        builder.addStretchCell();

        add(builder.createTransparentPanel(),
            new LayoutConstraints(0, currentRow++, 1, 1, 1.0, 0.0,
                Anchor.WEST, Fill.HORIZONTAL,
                new Insets(0, Spacing.toPixels(2.0d), Spacing.toPixels(
                        0.5d), 0)));

        JCheckBox showIdle = SwingUtil.checkBox("I_dle states");
        showIdle.setSelected(owner.session.isFilterEnabled());
        add(showIdle,
            new LayoutConstraints(0, currentRow++, 1, 1, 1.0, 0.0,
                Anchor.WEST, Fill.HORIZONTAL,
                new Insets(0, Spacing.toPixels(2.0d), Spacing.toPixels(
                        2.0d), 0)));
        showIdle.addActionListener(actionEvent -> owner.session.setFilterEnabled(showIdle.isSelected()));


        add(SwingUtils.createCaptionLabel("Filter"),
            new LayoutConstraints(0, currentRow++, 1, 1, 1.0, 0.0,
                Anchor.WEST, Fill.NONE,
                new Insets(0, Spacing.toPixels(1.0d), Spacing.toPixels(
                        0.5d), Spacing.toPixels(1.0d))));

        builder = new FormBuilder(2);

        // On each pattern change this field calls applyFilter, which reads its currentMatcher
        // together with the other filter controls.
        threadFilter = new ThreadFilterField(this, null,
                new StringArrayPreference(
                    "states-and-events.filter.thread"), true, false,
                owner);

        CellConstraints cellConstraints = builder.addFixed(SwingUtil.label(
                    "by th_read", threadFilter.getCombo()));
        cellConstraints.withInsets(0, 0, Spacing.toPixels(0.5d),
            Spacing.toPixels(0.5d));
        // EAST anchoring right-aligns the label against its field in the first column.
        cellConstraints.withAnchor(Anchor.EAST);
        builder.addHorizontal(threadFilter).withInsets(0, 0,
            Spacing.toPixels(0.5d), 0);

        // Unlike the thread field, this one feeds the session's method filter directly and is not
        // part of applyFilter, so it is kept only as a local.
        PatternField methodFilter = new MethodFilterField(this, null,
                new StringArrayPreference(
                    "states-and-events.filter.method"), true, false,
                owner);

        CellConstraints cellConstraints2 =
            builder.addFixed(SwingUtil.label("by m_ethod",
                    methodFilter.getCombo()));
        cellConstraints2.withInsets(0, 0, 0, Spacing.toPixels(0.5d));
        cellConstraints2.withAnchor(Anchor.EAST);
        builder.addHorizontal(methodFilter);
        add(builder.createTransparentPanel(),
            new LayoutConstraints(0, currentRow++, 1, 1, 1.0, 0.0,
                Anchor.WEST, Fill.HORIZONTAL,
                new Insets(0, Spacing.toPixels(2.0d), Spacing.toPixels(
                        2.0d), Spacing.toPixels(1.0d))));

        JComponent sortLabel = SwingUtils.createCaptionLabel("Sort");
        add(sortLabel,
            new LayoutConstraints(0, currentRow++, 1, 1, 1.0, 0.0,
                Anchor.WEST, Fill.NONE,
                new Insets(0, Spacing.toPixels(1.0d), Spacing.toPixels(
                        0.5d), Spacing.toPixels(1.0d))));

        FormBuilder formBuilder2 = new FormBuilder(Integer.MAX_VALUE);

        sortBox =
            new ItemComboBox<NamedComparator>(ArrayUtil.<NamedComparator>copyOf(new NamedComparator[] {new CpuTimeComparator(),
                        new NameComparator(), new GroupNameComparator(),
                        new StartTimeComparator(owner),
                        new EndTimeComparator(owner)
                    }));

        formBuilder2.addFixed(SwingUtil.label("_by thread", sortBox));
        // The null marker selects the renderer's access constructor, and the renderer shows each
        // comparator's name.
        sortBox.setRenderer(new ComparatorRenderer(null));

        SwingUtils.onItemChanged(sortBox, this::applySort);

        formBuilder2.addFixed(sortBox)
            .withInsets(0, Spacing.toPixels(0.5d), 0, 0);
        orderBox = new ItemComboBox<String>(new String[]{("\u2191 Ascending"),
                    ("\u2193 Descending")
                });
        // Descending is set before its listener is attached, so setting this default does not call
        // applySort.
        orderBox.setSelectedIndex(1);
        SwingUtils.onItemChanged(orderBox, this::applySort);
        formBuilder2.addFixed(orderBox)
            .withInsets(0, Spacing.toPixels(0.5d), 0, 0);
        formBuilder2.addStretchCell();

        add(formBuilder2.createTransparentPanel(),
            new LayoutConstraints(0, currentRow++, 1, 1, 1.0, 0.0,
                Anchor.WEST, Fill.HORIZONTAL,
                new Insets(0, Spacing.toPixels(2.0d), Spacing.toPixels(
                        2.0d), Spacing.toPixels(1.0d))));

        JCheckBox showEvents = SwingUtil.checkBox("Sho_w events");
        // Copies the Sort caption's font and color so this check box looks like the section
        // headings.
        showEvents.setFont(sortLabel.getFont());
        showEvents.setForeground(sortLabel.getForeground());
        showEvents.setSelected(owner.session.isCollapsed());
        add(showEvents,
            new LayoutConstraints(0, currentRow++, 1, 1, 1.0, 0.0,
                Anchor.WEST, Fill.NONE,
                new Insets(0, Spacing.toPixels(1.0d), Spacing.toPixels(
                        0.5d), Spacing.toPixels(1.0d))));
        showEvents.addActionListener(actionEvent -> owner.session.setCollapsed(showEvents.isSelected()));

        table = new TableSelectionPanel(owner.session.database, null,
                colorGroup);
        table.setDetailed(true);
        table.setConfiguring(true);
        table.setFirstUpdate(false);
        TableScrollPane tableScrollPane = table.treeView;

        Dimension dimension = getPreferredSize();
        // The width comes from the panel's preferred size before the table is added, and height 0
        // keeps the table from adding to the preferred height.
        tableScrollPane.setPreferredSize(new Dimension(dimension.width,
                0));
        // This row's second weight is 1.0 instead of 0.0, with Fill.BOTH, so the table is the row
        // that takes up the remaining height.
        add(tableScrollPane,
            new LayoutConstraints(0, currentRow, 1, 1, 1.0, 1.0,
                Anchor.WEST, Fill.BOTH));
        setBorder(new ColoredBorder(LafTheme.BORDER_COLOR, 0, 0, 0, 1));
    }

    @Override
    public void updateUI() {
        // super.updateUI installs look-and-feel defaults, so the theme background has to be set
        // again each time the UI is refreshed.
        super.updateUI();
        setBackground(LafTheme.PALETTE_BASE);
    }

    final void updateSummary() {
        summaryLabel.clearTotal();
        summaryLabel.addText("Matched ", StyledColor.SECONDARY);

        // count is the item count of owner.content and matchedCount is the session's count; the
        // label shows count first.
        int count = owner.content.getItemCount();
        int matchedCount = owner.session.getCount();

        // Only exactly 1 is singular: count 1 and matchedCount 5 give "Matched 1 thread out of 5",
        // while count 0 gives "0 threads".
        String s = (count == 1) ? " thread" : " threads";

        summaryLabel
            .addText(Integer.toString(count), StyledColor.PRIMARY)
            .addText(s, StyledColor.SECONDARY)
            .addText(" out of ", StyledColor.SECONDARY)
            .addText(Integer.toString(matchedCount), StyledColor.PRIMARY);

        summaryLabel.finish();
    }

    public void applyFilter() {
        // A new LiveStateFilter is built on every call from the thread pattern's current matcher,
        // the internal-threads check box and the selected state.
        LiveStateFilter liveStateFilter =
            new LiveStateFilter(owner.session.database,
                threadFilter.currentMatcher(),
                showInternalThreads.isSelected(), stateFilter.getSelectedValue());

        owner.session.setStateFilter(liveStateFilter);
    }

    public void applySort() {
        int selectedIndex = orderBox.getSelectedIndex();
        boolean ascendingOrder = selectedIndex == 0;
        // If nothing is selected, descending throws IllegalArgumentException from
        // ReverseComparator, while ascending passes null to the session.
        NamedComparator selectedValue = sortBox.getSelectedValue();
        NamedComparator comparator =
            ascendingOrder ? selectedValue : new ReverseComparator(selectedValue);
        owner.session.setComparator(comparator);
    }
}
