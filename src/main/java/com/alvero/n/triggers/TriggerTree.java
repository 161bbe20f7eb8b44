/*
 * Tree model for the trigger editor. Roots are the editor's listeners in list order, followed by
 * one disabled marker row. A method listener has three fixed children for entry, exit and
 * exception. Any other listener or child node lists its actions from the editor, followed by a
 * placeholder row. Actions and marker rows are leaves. New wrapper and marker objects are built on
 * every call.
 */
package com.alvero.n.triggers;

import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.probes.triggers.MethodListener;
import com.alvero.probes.triggers.actions.Action;
import com.alvero.util.ArrayUtil;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

final class TriggerTree extends FilteredTreeModel<Object> {
    final TriggerEditorPanel editor;

    public TriggerTree(final TriggerEditorPanel editor) {
        super(ArrayUtil.EMPTY_OBJECT_ARRAY);
        this.editor = editor;

        final List<ColumnDefinition<Object>> defs = new ArrayList<ColumnDefinition<Object>>();
        // One column whose comparator treats every pair of nodes as equal, with a context menu
        // handler bound to this model.
        defs.add(new ColumnDefinition<Object>("Triggers", (left, right) -> 0, new TriggerContextMenuHandler(this, null)));

        setColumns(defs, 0);
    }

    @Override
    protected Object[] getRoots() {
        // Copies the listener list so adding the marker never changes the editor's own list.
        final List<Object> list = new ArrayList<Object>(editor.listeners);

        list.add(new DisabledMarker());

        final Object[] r = list.toArray();
        if (r == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return r;
    }

    @Override
    protected Object[] computeChildren(@NotNull final Object node) {
        final Object[] r;
        if (node instanceof MethodListener) {
            final MethodListener listener = (MethodListener) node;

            r = new Object[]{
                new EntryTriggerNode(listener),
                new ExitTriggerNode(listener),
                new MethodExceptionWrapper(listener),
            };
        } else if (node instanceof Action || node instanceof DisabledMarker || node instanceof PlaceholderMarker) {
            r = ArrayUtil.EMPTY_OBJECT_ARRAY;
        } else {
            // Covers non-method listeners and the entry, exit and exception nodes. getActions2
            // supplies their actions, and the trailing placeholder gives a row after the last
            // action.
            final ArrayList<Object> kids = new ArrayList<Object>(editor.getActions2(node));
            kids.add(new PlaceholderMarker());
            r = kids.toArray();
        }

        if (r == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return r;
    }
}
