/*
 * Walks the ring buffer slots between the start and end captured at construction, stopping on
 * blocks whose value exceeds the threshold. isActive must run before each next, because next
 * itself skips nothing.
 */
package com.alvero.snapshot;

import com.alvero.util.RingBuffer;
import org.jetbrains.annotations.NotNull;

public final class BlockIterator implements AgentStatus {
    private final int threshold;
    private int cursor;
    private final int end;
    private final RingBuffer<SampleBlock> source;

    public BlockIterator(@NotNull RingBuffer<SampleBlock> values, int threshold) {
        this.threshold = threshold;
        this.source = values;
        this.end = this.source.getEnd();
        this.cursor = this.source.getStart();
    }

    @Override
    public boolean isActive() {
        // Advances the cursor past empty slots and blocks at or below the threshold, so repeated
        // calls stay on the same qualifying block.
        for (; this.cursor < this.end; ++this.cursor) {
            SampleBlock block = this.source.get(this.cursor);
            if (block != null && block.value > this.threshold) {
                return true;
            }
        }
        return false;
    }

    public SampleBlock next() {
        SampleBlock block = this.source.getRequired(this.cursor++);
        if (block == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return block;
        }
    }

    @Override
    public int getLevel() {
        // Also advances the cursor, so each call moves past one slot.
        return this.cursor++;
    }
}
