/*
 * Maps listed sub-record tag values to short labels for the structure log, grouping them as class,
 * obj, root and a few named kinds. isHeapDumpTag always returns false, so logRecord counts runs of
 * every label instead of printing each record with its position.
 */
package com.alvero.heap.writer;

import com.alvero.util.UnexpectedValueException;

/**
 * Names heap dump sub-records for the structure log.
 */
final class ExtendedTagNames extends HprofStructureLogger {
    @Override
    public String tagName(int tag) {
        switch (tag) {
            case 32:
            case 37: return "  class";
            case 34:
            case 33:
            case 36:
            case 35:
            case 195: return "  obj";
            case 255:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 137:
            case 138:
            case 139:
            case 140:
            case 141:
            case 144:
            case 142: return "  root";
            case 254: return "  android - heap info";
            case 38: return "  clr generation bounds";
            case 39: return "  clr weak reference";
        }
        // Tags outside the switch throw instead of getting a generic label, so callers must pass
        // only the listed values.
        throw new UnexpectedValueException(tag);
    }

    @Override
    public boolean isHeapDumpTag(int tag) {
        return false;
    }

}
