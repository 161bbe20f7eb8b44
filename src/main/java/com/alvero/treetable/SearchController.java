/*
 * Drives type-to-search over a TreeTable. handleKey turns key events into edits of the search
 * text, and setText updates the SearchBar label and asks the RefreshDebouncer to debounce.
 * updateMatches compiles the text into a Matcher, optionally narrows the tree, and selects a
 * match. Narrowing hides all rows; ExpandMatchesVisitor then reveals matches with their ancestors,
 * and CollapseEmptyVisitor reveals whole subtrees under visible rows that have no visible
 * children. A cell matches when its column renderer runs against the shared CellRenderState
 * cursor; the cursor's state then drives selection and horizontal scrolling.
 */
package com.alvero.treetable;

import com.alvero.util.collections.IntSet;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.laf.LafTheme;
import com.alvero.ui.laf.SeparatorTheme;
import com.alvero.ui.SwitchableColor;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;
import com.alvero.util.Patterns;
import com.alvero.query.filter.PatternSelector;
import com.alvero.ui.Spacing;
import com.alvero.n.callout.CalloutPanel;
import com.alvero.n.callout.Side;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.regex.Matcher;
import java.util.regex.PatternSyntaxException;

import javax.swing.JScrollBar;

/**
 * Renders search patterns entered by user as well as handling user interactivity.
 */
final class SearchController<T> {
    /**
     * handleKey ignores an event, without consuming it, when either its key code or its key char
     * is in this set; the same values are checked against both.
     */
    private static final IntSet NON_SEARCHABLE_KEYS = new IntSet(10);

    static {
        NON_SEARCHABLE_KEYS.add(10);
        NON_SEARCHABLE_KEYS.add(9);
        NON_SEARCHABLE_KEYS.add(127);
        NON_SEARCHABLE_KEYS.add(155);
    }

    /**
     * narrowDown makes each search hide non-matching rows; existingOnly switches both child
     * lookups to the raw or loaded-only sources, with emptyNodes as fallback.
     */
    private final NarrowingOptions options;

    /** What we are looking for */
    private String text;

    /**
     * Matcher for the current search text, {@link PatternSelector#NO_MATCH} if the text is not a valid
     * pattern, or <code>null</code> if the text is empty.
     */
    public Matcher matcher;

    /**
     * Passed by handleKey through setText into the debouncer on every edit.
     */
    boolean ignoreCase;

    /**
     * Asked to debounce on each setText; stopTimer stops its timer.
     */
    private final RefreshDebouncer hidingTimer;

    final TreeTable<T> table;
    final SearchBar panel;
    final CalloutPanel popup;

    private final BarPopupBounds popupController;

    /**
     * Shared render state reused for every cell tested. After matchesCell returns true it holds
     * the matched value and the match's firstColumn and lastColumn, which scrollToMatch reads. No
     * other matchesCell call may come between the two.
     */
    private final CellRenderState<T> cursor;

    // model index of the column of the last match
    private int matchColumn;

    private final ThemeColorUpdater navigator;

    /**
     * True when the text is empty or the last updateMatches found a row; getHighlightColor uses it
     * to pick the active or inactive highlight.
     */
    private boolean matchActive;

    public SearchController (TreeTable<T> table, NarrowingOptions options) {
        if (table == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        if (options == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");

        this.text = "";
        this.hidingTimer = new RefreshDebouncer(this);
        this.table = table;
        this.options = options;

        cursor = new CellRenderState<>(this.table);

        SearchActionListener modelChangeListener = new SearchActionListener(this);

        // Moves the column listener from the old TreeTableModel to the new one whenever the
        // table's model is replaced, so only the current model's column changes trigger a
        // re-filter.
        this.table.addPropertyChangeListener("model", E -> {
            Object oldModel = E.getOldValue();

            if (oldModel instanceof TreeTableModel) {
                ((TreeTableModel) oldModel).columns.removeListener(modelChangeListener);
            }

            Object newModel = E.getNewValue();

            if (newModel instanceof TreeTableModel) {
                ((TreeTableModel) newModel).columns.addListener(modelChangeListener);
            }
        });

        // The bar is built before the popup that wraps it; its labels read the highlight colour
        // during construction, while matchActive is still false.
        panel = new SearchBar(this);
        popup = new CalloutPanel<>(panel);

        popup.setSide(Side.NONE);
        popup.setBackground(LafTheme.separator.background);

        // Padding is a quarter of the line height on each side, e.g. a 16 px line height gives 4
        // px.
        int dx = Spacing.lineHeight.pixels / 4;

        popup.setPadding(new Insets(dx, dx, dx, dx));
        popup.setVisible(false);
        popupController = new BarPopupBounds(this);
        navigator = new ThemeColorUpdater(this);
    }

    public final void stopTimer () {
        hidingTimer.timer.stop();
    }

    /**
     * Rebuilds row visibility for the current matcher, and does so only when narrowDown is set. A
     * null matcher (empty text) shows every row; otherwise all rows are hidden and applyExpansion
     * reveals the matches.
     */
    void applyFilter (boolean mayFire) {
        if (!options.narrowDown)
            return;

        final FilteredTreeModel model = table.getDataModel();

        try {
            if (matcher == null) {
                model.setAllVisible(true);
                return;
            }

            // disableGuard runs in finally, so an exception from the visitors still releases the
            // guard.
            model.enableGuard();

            try {
                // Hiding everything first is required: the visitors only ever set rows visible,
                // and ExpandMatchesVisitor stops climbing at the first visible ancestor.
                model.setAllVisible(false);
                applyExpansion();
            }
            finally {
                model.disableGuard();
            }
        }
        finally {
            // Placed in finally, so a SEARCH change is fired even on the null-matcher early return
            // or when filtering throws.
            if (mayFire) {
                model.fireChange(ChangeKind.SEARCH);
            }
        }
    }

    private boolean isPopupShowing () {
        return popup.isVisible();
    }

    final Color getHighlightColor () {
        SeparatorTheme sh = LafTheme.separator;
        SwitchableColor ret = matchActive ? sh.activeHighlight : sh.inactiveHighlight;

        if (ret == null)
            throw new IllegalStateException("Method must not return null");

        return ret;
    }

    /**
     * Hiding goes through setText(""), which itself calls setSearchVisible(true);
     * popup.setVisible(mayShow) below runs after that nested call, so the popup still ends up
     * hidden.
     */
    public void setSearchVisible (boolean mayShow) {
        if (!mayShow) {
            // clear the search text before hiding
            setText("", true);
        }

        // makes sure all colors will be up to date
        panel.patternLabel.setForeground(getHighlightColor());
        popup.setVisible(mayShow);
        popupController.refresh();
    }

    /**
     * Every edit, including one that empties the text, shows the popup; setText does no matching
     * itself and only requests a debounce, passing ignoreCase through.
     */
    public void setText (String pattern, boolean ignoreCase) {
        if (pattern == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        this.text = pattern;
        panel.patternLabel.setText(this.text);

        if (this.text.isEmpty()) {
            panel.showPlaceholder();
        }
        else {
            panel.showPattern();
        }

        hidingTimer.debounce(ignoreCase);
        setSearchVisible(true);
    }

    /**
     * Compiles text into matcher, narrows the tree when narrowDown is set, then looks for a match
     * starting at the current selection.
     */
    final void updateMatches () {
        if (this.text.isEmpty()) {
            this.matcher = null;
        }
        else {
            try {
                this.matcher = Patterns.compile(this.text);
            }
            catch (PatternSyntaxException E) {
                // An invalid pattern such as "[" gives the NO_MATCH sentinel rather than null, so
                // it still counts as an active search instead of an empty one.
                this.matcher = PatternSelector.NO_MATCH;
            }
        }

        if (this.options.narrowDown) {
            table.runBatch(() -> applyFilter(true));
        }

        // Empty text counts as active without searching; otherwise findMatch(true) may keep the
        // current selection if it still matches.
        this.matchActive = this.matcher == null || findMatch(true);

        setSearchVisible(true);
        table.repaint();
    }

    public void handleKey (KeyEvent event) {
        if (event == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        int keyCode = event.getKeyCode();
        char keyChar = event.getKeyChar();
        boolean ignoreCase = this.ignoreCase;

        // Ignored keys return without consuming the event, leaving it for other listeners.
        if (!NON_SEARCHABLE_KEYS.contains(keyCode) && !NON_SEARCHABLE_KEYS.contains(keyChar)) {
            final int id = event.getID();
            int mod = event.getModifiersEx();

            if (keyCode == KeyEvent.VK_ESCAPE || keyChar == KeyEvent.VK_ESCAPE) {
                if (this.isPopupShowing()) {
                    setSearchVisible(false);
                    event.consume();
                }
                else {
                    Assertions.fail();
                }

                return;
            }
            else if (keyCode == KeyEvent.VK_BACK_SPACE || keyChar == KeyEvent.VK_BACK_SPACE) {
                // Only KEY_PRESSED edits the text, but the event is consumed for every id;
                // Ctrl+Backspace turns "foo bar" into "foo ", and plain Backspace turns it into
                // "foo ba".
                if (id == KeyEvent.KEY_PRESSED) {
                    if ((mod & InputEvent.CTRL_DOWN_MASK) != 0) {
                        this.setText(trimTrailingWord(this.text), ignoreCase);
                    }
                    else {
                        this.setText(removeLastChar(this.text), ignoreCase);
                    }
                }
                else
                    Assertions.fail();

                event.consume();
                return;
            }
            else if (keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_F3 && mod == 0) {
                if (!this.isPopupShowing() || this.matcher == null) {
                    Assertions.fail();
                }
                else {
                    if (id == KeyEvent.KEY_PRESSED && !this.findMatch(false))
                        navigator.pulse();

                    event.consume();
                }

                return;
            }
            else if (keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_F3 && (mod & InputEvent.SHIFT_DOWN_MASK) != 0) {
                if (!this.isPopupShowing() || this.matcher == null) {
                    Assertions.fail();
                }
                else {
                    if (id == KeyEvent.KEY_PRESSED && !this.findPrevious())
                        navigator.pulse();

                    event.consume();
                }

                return;
            }
            else if ((mod & InputEvent.CTRL_DOWN_MASK) != 0 || (mod & InputEvent.ALT_DOWN_MASK) != 0) {
                return;
            }
            else {
                // Printable typed characters are appended, e.g. 'r' after "ba" gives "bar".
                if (id == KeyEvent.KEY_TYPED && !event.isActionKey() && keyChar != '\0') {
                    this.setText(this.text + keyChar, ignoreCase);
                    event.consume();
                }

                return;
            }
        }
    }

    /**
     * Drops one char from the end; an empty string is returned unchanged.
     */
    public static String removeLastChar (String value) {
        if (value == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        String ret = value.isEmpty() ? value : value.substring(0, value.length() - 1);

        if (ret == null)
            throw new IllegalStateException("Method must not return null");

        return ret;
    }

    /**
     * Removes the last word but keeps the space before it. Walking back from the end, the flag
     * turns true at the first non-space, and the next space after that ends the word. "foo bar"
     * gives "foo ", and so does "foo bar  ", because trailing spaces are passed over. "foo" and "
     * " both give "". Only the space character separates words.
     */
    public static String trimTrailingWord (String value) {
        if (value == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        int offset = value.length() - 1;

        search:
        {
            if (offset < 0) {
                if (("") != null)
                    return "";
            }
            else {
                boolean isNotWhiteSpace = value.charAt(offset) != 32;

                while (offset != -1) {
                    if (value.charAt(offset) == 32) {
                        if (isNotWhiteSpace) {
                            String ret = value.substring(0, offset + 1);

                            if (ret != null)
                                return ret;

                            break search;
                        }
                    }
                    else {
                        isNotWhiteSpace = true;
                    }

                    --offset;
                }

                if (("") != null) {
                    return "";
                }
            }
        }

        throw new IllegalStateException("Method must not return null");
    }

    /**
     * Selects the next matching row, wrapping around at the end. Returns <code>true</code> if a match was found.
     */
    private boolean findMatch (boolean mayMatchSelection) {
        if (this.matcher == null)
            return false;

        if (table.getRowCount() == 0)
            return false;

        // Both branches reach scanRows, since findMatchIn only delegates to it.
        if (this.options.narrowDown) {
            return this.findMatchIn(mayMatchSelection);
        }
        else {
            return this.scanRows(mayMatchSelection);
        }
    }

    /**
     * Backward counterpart of findMatch; both branches end in searchBackward.
     */
    private boolean findPrevious () {
        if (this.matcher == null)
            return false;

        if (table.getRowCount() == 0)
            return false;

        if (this.options.narrowDown) {
            return this.scanTreeBackward();
        }
        else {
            return this.searchBackward();
        }
    }

    /**
     * Returns <code>true</code> if any column of <code>value</code> matches the pattern,
     * remembering the first matching column, or <code>false</code> otherwise.
     */
    boolean matchesCell (T value, boolean mayMatchSelection) {
        if (value == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        int columnCount = table.getColumnCount();
        FilteredTreeModel<T> model = table.getDataModel();

        // Columns are tried in view order, so the leftmost displayed matching column wins;
        // matchColumn stores its model index.
        for (int i = 0; i < columnCount; ++i) {
            CellRenderer2<? super T> renderer = model.getColumn(table.convertColumnIndexToModel(i)).valueType;

            // The cursor is set up again for each column before the renderer runs, with dirty
            // carrying mayMatchSelection; cursor.valid after createComponent is taken as the match
            // result.
            cursor.setCell(value, false, -1, matcher);
            cursor.dirty = mayMatchSelection;
            renderer.createComponent(cursor);

            if (cursor.valid) {
                matchColumn = table.convertColumnIndexToModel(i);
                return true;
            }
        }

        return false;
    }

    /**
     * Child list for CollapseEmptyVisitor: existingOnly reads raw children, with null becoming
     * emptyNodes; otherwise cached children. Entries may be hidden, so callers check isVisible
     * themselves.
     */
    T[] getVisibleChildren (FilteredTreeModel<T> model, T row) {
        if (model == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        if (this.options.existingOnly) {
            Object[] children = model.getRawChildren(row);
            Object[] ret = children != null ? children : model.emptyNodes;

            if (ret != null) {
                return (T[]) ret;
            }
        }
        else {
            Object[] children = model.getCachedChildren(row);

            if (children != null) {
                return (T[]) children;
            }
        }

        throw new IllegalStateException("Method must not return null");
    }

    /**
     * Child list for navigation: existingOnly uses getChildrenIfLoaded, with emptyNodes for null;
     * otherwise getChildren. nextMatch(null) and lastDescendant(null) call it with null for the
     * level above the roots.
     */
    private T[] getChildren (FilteredTreeModel<T> model, T row) {
        if (model == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        if (this.options.existingOnly) {
            Object[] children = model.getChildrenIfLoaded(row);
            Object[] ret = children != null ? children : model.emptyNodes;

            if (ret != null) {
                return (T[]) ret;
            }
        }
        else {
            Object[] children = model.getChildren(row);

            if (children != null) {
                return (T[]) children;
            }
        }

        throw new IllegalStateException("Method must not return null");
    }

    /**
     * Pre-order successor: the first child if there is one, else the next sibling of the row or of
     * its nearest ancestor that has one, else null. With roots A and B, where A has child A1: A
     * gives A1, A1 gives B, and B gives null. nextMatch(null) gives the first root.
     */
    private T nextMatch (T row) {
        FilteredTreeModel<T> model = table.getDataModel();
        T[] children = this.getChildren(model, row);

        if (children.length > 0) {
            return children[0];
        }
        else {
            // advance to next sibling, if in range
            T parent;

            for (T current = row; current != null; current = parent) {
                parent = model.getParent(current);
                int index = model.indexOfChild(parent, current);

                if (index == -1) {
                    Asserts.fail();
                }

                T[] siblings = this.getChildren(model, parent);

                if (index < siblings.length - 1) {
                    return siblings[index + 1];
                }
            }

            // no next row
            return null;
        }
    }

    /**
     * Pre-order predecessor: the parent when row is the first child, otherwise the deepest last
     * descendant of the previous sibling. With the tree above, B gives A1, A1 gives A, and A gives
     * its null parent, which ends the search.
     */
    private T previousMatch (T row) {
        if (row == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        FilteredTreeModel<T> model = table.getDataModel();
        T parent = model.getParent(row);
        int index = model.indexOfChild(parent, row);

        if (index == -1) {
            Asserts.fail();
        }

        if (index == 0) {
            return parent;
        }
        else {
            T sibling = this.getChildren(model, parent)[index - 1];
            T deepest = this.lastDescendant(sibling);
            return deepest != null ? deepest : sibling;
        }
    }

    /**
     * Follows last children down to a leaf, or returns null when value has no children;
     * lastDescendant(null) is the last row of the whole tree, where the backward search wraps
     * around.
     */
    private T lastDescendant (T value) {
        FilteredTreeModel<T> model = table.getDataModel();
        T[] children = this.getChildren(model, value);

        if (children.length == 0) {
            return null;
        }
        else {
            T sibling;

            do {
                sibling = children[children.length - 1];
                children = this.getChildren(model, sibling);
            }
            while (children.length != 0);

            return sibling;
        }
    }

    /**
     * The single selected row, else the first root, else null for an empty model.
     */
    private T getSearchStart () {
        // prefer selection
        T ret = table.getSingleSelected();

        if (ret != null) {
            return ret;
        }
        else {
            Object[] rootNodes = table.getDataModel().getRootNodes();

            if (rootNodes.length > 0)
                ret = (T) rootNodes[0];

            return ret;
        }
    }

    /**
     * Tests the rows before start, back to the top, then wraps from the last row of the tree back
     * to start. Start itself is never tested, and rows are compared by identity.
     */
    private boolean searchBackward () {
        T start = this.getSearchStart();

        if (start == null) {
            return false;
        }
        else {
            T originalStart = start;
            T selected = null;
            T previous;

            for (previous = this.previousMatch(start); previous != null; previous = this.previousMatch(previous)) {
                if (this.matchesCell(previous, true)) {
                    selected = previous;
                    break;
                }
            }

            if (selected == null) {
                for (previous = this.lastDescendant(null); previous != null && previous != originalStart; previous = this.previousMatch(previous)) {
                    if (this.matchesCell(previous, true)) {
                        selected = previous;
                        break;
                    }
                }
            }

            if (selected == null) {
                return false;
            }
            else {
                // cursor still holds the state from the successful matchesCell call above.
                this.scrollToMatch();
                return true;
            }
        }
    }

    /**
     * Forward search with wrap-around. mayMatchSelection true tests start first, which lets
     * updateMatches keep a still-matching selection; false begins after start, so start is never
     * tested. The wrap pass runs from the first row up to, but not including, start.
     */
    private boolean scanRows (boolean mayMatchSelection) {
        T start = this.getSearchStart();

        if (start == null)
            return false;

        T origStart = start;

        if (!mayMatchSelection) {
            // advance selection by one element
            start = this.nextMatch(start);
        }

        T selected = null;

        for (T current = start; current != null; current = this.nextMatch(current)) {
            if (this.matchesCell(current, true)) {
                selected = current;
                break;
            }
        }

        if (selected == null) {
            // search not found, wrap around and search again
            for (T current = this.nextMatch(null); current != null; current = this.nextMatch(current)) {
                if (current == origStart) {
                    break;
                }

                if (this.matchesCell(current, true)) {
                    selected = current;
                    break;
                }
            }
        }

        if (selected == null) {
            return false;
        }
        else {
            this.scrollToMatch();
            return true;
        }
    }

    /**
     * Selects the matched value and scrolls its row into view. It then moves the match column's
     * own scroll bar to centre the match, treating cursor.lastColumn as its width. E.g. scroll
     * value 0, visible 100, content x 10, firstColumn 150, lastColumn 20: d = 40, left 120, right
     * 220. Since 220 exceeds 100, the value becomes 120, and the match sits at 40..60 of 100. The
     * new value is clamped to 0..maximum−visible.
     */
    private void scrollToMatch () {
        if (!cursor.valid)
            Asserts.fail();

        T selected = cursor.value;

        // select the match and make its row visible
        table.selectValue(selected);
        SwingUtils.ensureLeadRowVisible(table);

        FilteredTreeModel<T> model = table.getDataModel();
        int line = table.getRowForPath(model.getPath(selected));

        if (line < 0)
            Asserts.fail();

        // columnRenderers and getScrollBar are both indexed by the model column index kept in
        // matchColumn.
        int pixelStart = table.columnRenderers.get(matchColumn).getContentX();
        TableScrollPane scrollPane = table.getScrollPane();

        if (scrollPane == null)
            Asserts.fail();

        // scroll the match column horizontally so that the match is centered
        JScrollBar bar = scrollPane.getScrollBar(matchColumn);
        int oldPosition = bar.getValue();
        int viewSize = bar.getVisibleAmount();
        int newPosition;
        int d = (viewSize - cursor.lastColumn) / 2;

        int realLeft = pixelStart + cursor.firstColumn - d;
        int realRight = realLeft + cursor.lastColumn + d * 2;

        newPosition = oldPosition;

        if (realRight > viewSize) {
            newPosition = oldPosition + (realRight - viewSize);
            realLeft -= realRight - viewSize;
        }

        if (realLeft < 0) {
            newPosition += realLeft;
        }

        if (oldPosition != newPosition) {
            // resulting position must fit either in viewport, or in client area
            bar.setValue(Math.max(0, Math.min(bar.getMaximum() - viewSize, newPosition)));
        }
    }

    /**
     * Order matters: collapseNonMatches reads the visibility that expandMatches has just set.
     */
    private void applyExpansion () {
        FilteredTreeModel<T> dataModel = table.getDataModel();

        expandMatches(dataModel);
        this.collapseNonMatches(dataModel);
    }

    private void expandMatches (FilteredTreeModel<T> model) {
        if (model == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        // walk(null) starts above the roots, and each visitor lets a null row continue.
        ExpandMatchesVisitor expander = new ExpandMatchesVisitor(this, model, model);
        expander.walk(null);
    }

    private void collapseNonMatches (FilteredTreeModel<T> model) {
        if (model == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        // The expand-all visitor is the delegate that reveals a whole subtree when a visible row
        // has no visible children.
        RowValueOverlay all = new ExpandAllVisitor(this, model, model);
        CollapseEmptyVisitor collapser = new CollapseEmptyVisitor(this, model, model, all);

        collapser.walk(null);
    }

    private boolean findMatchIn (boolean mayMatchSelection) {
        return this.scanRows(mayMatchSelection);
    }

    private boolean scanTreeBackward () {
        return this.searchBackward();
    }
}
