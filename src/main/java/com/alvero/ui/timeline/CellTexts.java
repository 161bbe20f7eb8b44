/*
 * Holds the parallel key and value lists that a cell fills and then reads. Entries at the same
 * position belong together, and a fallback entry is added only while nothing has been collected.
 */
package com.alvero.ui.timeline;

import com.alvero.snapshot.EventColumn;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;

final class CellTexts {
    final ArrayList<String> keys = new ArrayList<>();
    final ArrayList<String> values = new ArrayList<>();

    public CellTexts() {
        super();
    }

    public void clear() {
        this.keys.clear();
        this.values.clear();
    }

    public void add(@NotNull EventColumn column, @NotNull String text) {
        if (column == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (text == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            this.keys.add(column.getName());
            this.values.add(text);
        }
    }

    /**
     * Adds the column name with the text Not available, but only when a column is given and no key
     * exists yet.
     */
    final void addPlaceholder(@Nullable EventColumn column) {
        if (column != null && this.keys.size() <= 0) {
            this.add(column, "Not available");
        }
    }
}
