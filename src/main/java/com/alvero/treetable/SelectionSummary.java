package com.alvero.treetable;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Timer;

/** Gives you a way to hook into changes of the selected value in the table. */
public abstract class SelectionSummary<T> {
    /**
     * Private sentinel for an empty selection. It equals only itself, so it never collides with a
     * converted value.
     */
    private static final Object NO_VALUE = new Object();

    private final TreeTable<T> table;
    /** {@link #NO_VALUE} if nothing is selected, or a list if multiple elements are selected. */
    private Object value = NO_VALUE;
    private final Timer debounceTimer;

    /**
     * Computes the initial value without calling onValueChanged. Later selection and model changes
     * go through the 250 ms debounce.
     */
    public SelectionSummary (TreeTable<T> table) {
        if (table == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        this.table = table;
        value = computeValue(table.getSingleSelected());

        debounceTimer = new Timer(250, E -> refresh());

        // Non-repeating, and restarted on each event, so a burst of events causes one refresh 250
        // ms after the last one.
        debounceTimer.setRepeats(false);

        table.getTree().getSelectionModel().addTreeSelectionListener(E -> {
            // if no value was computed yet, refresh immediately
            if (value == NO_VALUE && table.getSingleSelected() != null) {
                refresh();
            }
            else {
                debounceTimer.restart();
            }
        });
        
        // selected value may change even if selection did not
        table.getModel().addTableModelListener(E -> debounceTimer.restart());
    }
    
    /**
     * Stops the timer first so a pending debounced refresh is dropped. Calls onValueChanged only
     * if the new summary differs by equals from the stored one.
     */
    public final void refresh () {
        debounceTimer.stop();
        ArrayList list = table.getSelectedValues();
        int size = list.size();
        Object newValue;

        if (size == 0) {
            newValue = NO_VALUE;
        }
        else if (size == 1) {
            newValue = computeValue((T) list.get(0));
        }
        else {
            // With several rows selected, the summary is the list of converted values. ArrayList
            // equality is element-wise, so the same values in the same order do not notify.
            ArrayList values = new ArrayList(list.size());
            Iterator it = list.iterator();

            while (it.hasNext()) {
                values.add(computeValue((T) it.next()));
            }

            newValue = values;
        }

        if (!newValue.equals(value)) {
            value = newValue;
            onValueChanged((T) (size == 1 ? list.get(0) : null));
        }
    }

    /**
     * Recomputes the stored value from the single selection without notifying.
     */
    public final void resetValue () {
        value = computeValue(table.getSingleSelected());
    }

    /**
     * A null element maps to NO_VALUE. convert must never return null, because the result is
     * compared with equals.
     */
    private Object computeValue (T value) {
        Object ret = value != null ? convert(value) : NO_VALUE;

        if (ret == null)
            throw new IllegalStateException("Method must not return null");

        return ret;
    }

    /**
     * By default the element is its own summary, so change detection relies on the element's
     * equals.
     */
    protected Object convert (T value) {
        if (value == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        if (value == null)
            throw new IllegalStateException("Method must not return null");

        return value;
    }

    /**
     * Called when the {@link #convert(Object)} presentation of the selection changes.
     * {@code singleSelected} is the selected element if exactly one is selected, otherwise {@code null}.
     */
    protected abstract void onValueChanged (T singleSelected);
}
