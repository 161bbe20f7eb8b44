/*
 * Stack tree row for one thread. It draws a thread icon and the name and, when getDetails returns
 * a state, a colored dot with the state title. Rows sort by name ignoring case, while equality and
 * hashing use only the id, so rows with equal names but different ids stay distinct. Its children
 * are whatever array setChildren last stored, and the array is empty at first.
 */
package com.alvero.ui.timeline;

import com.alvero.ui.Icons;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.treetable.CellRenderState;
import com.alvero.deadlock.ThreadState;
import com.alvero.ui.DotIcon;

import org.jetbrains.annotations.NotNull;

public class ThreadNode2 extends StackNode {
    public final String name;
    private final long id;
    public final boolean highlighted;
    private StackNode[] children = StackNode.EMPTY;

    public ThreadNode2(@NotNull String name, long id, boolean highlighted) {
        this.name = name;
        this.id = id;
        this.highlighted = highlighted;
    }

    @Override
    public void render(@NotNull CellRenderState<? extends StackNode> args, @NotNull RichLabel cell) {
        // When highlighted is set, the thread icon is drawn; otherwise the daemon thread icon is
        // used.
        cell.addIcon(highlighted ? Icons.threadIcon : Icons.daemonThreadIcon);
        cell.addIcon(Spacing.fullLine);

        cell.append(this.name);

        ThreadState details = this.getDetails();
        if (details != null) {
            cell.addIcon(Spacing.doubleLineHeight);
            cell.addIcon(new DotIcon(details.color));
            cell.append(" ").append(details.title);
        }
    }

    /**
     * This always returns null here, so render draws the state part only for an override that
     * returns a state.
     */
    public ThreadState getDetails() {
        return null;
    }

    @Override
    public int compareWith(@NotNull StackNode other) {
        // Against any other node type the result is 0, so such pairs are ordered by rank alone.
        if (other instanceof ThreadNode2) {
            return this.name.compareToIgnoreCase(((ThreadNode2) other).name);
        }
        return 0;
    }

    @NotNull
    @Override
    public StackNode[] children(@NotNull StackTreeRoot root) {
        StackNode[] result = this.children;
        return result;
    }

    public void setChildren(@NotNull StackNode[] children) {
        this.children = children;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ThreadNode2)) {
            return false;
        }
        return this.id == ((ThreadNode2) other).id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(this.id);
    }

    @Override
    public int compareTo(@NotNull Object arg0) {
        return compareWith((StackNode) arg0);
    }
}
