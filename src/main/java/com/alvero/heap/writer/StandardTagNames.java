/*
 * Gives readable labels to the listed top-level record tags and formats any other tag as "tag="
 * plus its number. Only the three tags labelled HEAP_DUMP, HEAP_DUMP_SEGMENT and HEAP_DUMP_END
 * count as heap-dump tags, which logRecord prints one by one.
 */
package com.alvero.heap.writer;

import com.alvero.util.StringUtils;

final class StandardTagNames extends HprofStructureLogger {

    @Override
    public String tagName(int tag) {
        switch (tag) {
            case 1: return "utf8";
            case 2: return "load_class";
            case 4:
            case 5:
            case 10: return "stack_or_thread";
            case 12: return "HEAP_DUMP";
            case 28: return "HEAP_DUMP_SEGMENT";
            case 44: return "HEAP_DUMP_END";
        }
        // Unknown tags still get a label, so this never throws, unlike ExtendedTagNames.
        String result = "tag=" + StringUtils.formatInt(tag);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    @Override
    boolean isHeapDumpTag(int tag) {
        return
            tag == 12 ||
            tag == 28 ||
            tag == 44 ;
    }
}
