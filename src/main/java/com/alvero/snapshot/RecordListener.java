/*
 * Callbacks that a record source sends to its listeners; each has an empty default, so
 * implementers override only what they need.
 */
package com.alvero.snapshot;

import org.jetbrains.annotations.NotNull;

public interface RecordListener<RecordType> {
    default void onAttach(@NotNull RecordSource<RecordType> source) {
    }

    default void onDetach(@NotNull RecordSource<RecordType> source) {
    }

    default void onUpdate(@NotNull RecordSource<RecordType> source) {
    }
}
