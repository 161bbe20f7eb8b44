/*
 * Defines the row order of the object tree. Each element first gets a weight from its type, and
 * rows of different weight sort by that weight. The one exception is a reference pair and a
 * primitive field: these are compared against each other by slot position and then by name, so
 * they interleave. Within one weight, compareObjects uses a key specific to the type. Reference
 * pairs fall through a chain of tie-breakers: slot label, class or array name, string contents,
 * the optional TableListener, and finally comparable values taken from class annotations.
 */
package com.alvero.explorer.outgoing;

import com.alvero.ThreadLocalBuffers;
import com.alvero.heap.model.Columns;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.IndexPair;
import com.alvero.heap.model.ValueAdapter;
import com.alvero.ui.RichTextBuilder;
import com.alvero.ui.TableListener;
import com.alvero.calltree.NamedItem;
import com.alvero.n.allocations.AbstractNode;
import com.alvero.n.allocations.ActionItem;
import com.alvero.n.allocations.ArrayFormatter;
import com.alvero.util.ArrayUtil;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;

import java.util.Comparator;

public class ObjectComparator implements Comparator {
    private final HeapSnapshot heap;
    private final TableListener context;

    public ObjectComparator(HeapSnapshot heap, TableListener context) {
        super();
        if (heap == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.heap = heap;
        this.context = context;
    }

    public ObjectComparator(HeapSnapshot heap) {
        this(heap, null);
    }

    /**
     * Weights run from -2 to 2, so an ascending sort puts action items first and primitive
     * elements last. The first matching check wins, so the order of these tests matters for a
     * value that is an instance of more than one type.
     */
    private static int weightOf(Columns value) {
        if (value instanceof ActionItem) {
            return -2;
        }
        if (value instanceof NamedItem) {
            return -1;
        }
        if (value instanceof AbstractNode) {
            return 0;
        }
        if (value instanceof IndexPair) {
            return 1;
        }
        if (value instanceof PrimitiveElement) {
            return 2;
        }
        throw new IllegalArgumentException("Unknown obj: " + value);
    }

    /**
     * Builds the label for the slot a reference pair goes through. Target 0 gives "<class>". An
     * array source gives an empty string when pkg is false, or a formatted index range when it is
     * true. A class object source gives the field name at target. Any other source gives the field
     * description at target - 1, so targets of instance fields are shifted down by one before the
     * lookup.
     */
    private String describe(IndexPair ref, boolean pkg) {
        int source = ref.getSource();
        int target = ref.getTarget();
        if (target == 0) {
            if ("<class>" != null) {
                return "<class>";
            }
        } else if (heap.isArrayObject(source)) {
            if (!pkg) {
                if ("" != null) {
                    return "";
                }
            } else {
                StringBuilder builder = ThreadLocalBuffers.getStringBuilder();
                ArrayFormatter.appendRange(builder, heap, source, target);
                String s = builder.toString();
                if (s != null) {
                    return s;
                }
            }
        } else if (heap.isClassObject(source)) {
            String s = heap.getClass(source).getFieldName(target);
            if (s != null) {
                return s;
            }
        } else {
            String s = heap.getClassOfObject(source).getFieldDescription(target - 1, source);
            if (s != null) {
                return s;
            }
        }
        // Reached only when the branch that was chosen produced null.
        throw new IllegalStateException("Method must not return null");
    }

    /**
     * Compares the character content of two objects, and treats an object without string data as
     * an empty array. Characters are compared by raw code, so case matters here, unlike the name
     * comparisons elsewhere. Example: "ab" against "abc" finds two equal chars, and then the
     * lengths 2 and 3 decide.
     */
    private int compareNames(int objectId1, int objectId2) {
        char[] aName = heap.hasStringData(objectId1) ? heap.readChars(objectId1, false) : ArrayUtil.EMPTY_CHARS;
        if (aName == null) {
            Asserts.fail();
        }
        char[] bName = heap.hasStringData(objectId2) ? heap.readChars(objectId2, false) : ArrayUtil.EMPTY_CHARS;
        if (bName == null) {
            Asserts.fail();
        }
        int la = aName.length;
        int lb = bName.length;
        int len = Math.min(la, lb);
        for (int c = 0; c < len; c++) {
            char ca = aName[c];
            char cb = bName[c];
            if (ca < cb) {
                return -1;
            } else if (ca > cb) {
                return 1;
            }
        }
        return Assertions.compare(la, lb);
    }

    /**
     * Last tie-breaker, using the annotation adapter of each object's class. If either class has
     * no adapter, or the two comparables have different runtime classes, the objects count as
     * equal. Calling compareTo only on values of the same class avoids a ClassCastException.
     */
    private int compareValues(int objectId1, int objectId2) {
        ValueAdapter adapter1 = heap.getClassOfObject(objectId1).getAnnotations();
        if (adapter1 == null) {
            return 0;
        }
        ValueAdapter adapter2 = heap.getClassOfObject(objectId2).getAnnotations();
        if (adapter2 == null) {
            return 0;
        }
        Comparable value1 = adapter1.getComparable(heap, objectId1);
        Comparable value2 = adapter2.getComparable(heap, objectId2);
        if (value1.getClass().equals(value2.getClass())) {
            return value1.compareTo(value2);
        }
        return 0;
    }

    /**
     * Name used for ordering: the dimension text for arrays, and the effective class name for
     * anything else.
     */
    private String nameOf(int objectId) {
        if (heap.isArrayObject(objectId)) {
            String s = ArrayFormatter.formatDimensions(heap, objectId);
            if (s != null) {
                return s;
            }
        } else {
            String s = heap.getEffectiveClass(objectId).getName();
            if (s != null) {
                return s;
            }
        }
        throw new IllegalStateException("Method must not return null");
    }

    public int compareObjects(Columns v1, Columns v2) {
        int w1 = weightOf(v1);
        int w2 = weightOf(v2);
        // A reference and a primitive field are placed by slot position. An array source gives
        // position target - 1 and any other source gives 0. Example: an array reference with
        // target 4 has position 3, so against a primitive at position 5 it sorts first. The sign
        // flips the result when the primitive is the first argument, so swapping the arguments
        // flips the answer.
        if (w1 == 1 && w2 == 2 || w1 == 2 && w2 == 1) {
            IndexPair ref;
            PrimitiveElement field;
            int sign;
            if (w1 == 1) {
                ref = (IndexPair) v1;
                field = (PrimitiveElement) v2;
                sign = 1;
            } else {
                ref = (IndexPair) v2;
                field = (PrimitiveElement) v1;
                sign = -1;
            }
            int source = ref.getSource();
            int x;
            if (this.heap.isArrayObject(source)) {
                x = ref.getTarget() - 1;
            } else {
                x = 0;
            }
            long pos2 = field.position;
            if (x != pos2) {
                return Assertions.compare((long) x, pos2) * sign;
            }
            // On equal positions the names decide, ignoring case. describe gets pkg false here, so
            // the label of an array slot is empty text.
            return describe(ref, false).compareToIgnoreCase(field.field.getName()) * sign;
        }

        // Rows of different kinds sort by weight difference. For example, a named item (-1)
        // against a reference (1) gives -2, and the small range of weights keeps the subtraction
        // from overflowing.
        if (w1 != w2) {
            return w1 - w2;
        }

        if (w1 == -1) {
            NamedItem group1 = (NamedItem) v1;
            NamedItem group2 = (NamedItem) v2;
            return group1.getName().compareToIgnoreCase(group2.getName());
        }

        // Abstract nodes sort by indent when both nodes have one. Otherwise they sort by plain
        // text, ignoring case.
        if (w1 == 0) {
            RichTextBuilder context1 = ((AbstractNode) v1).getContext();
            RichTextBuilder context2 = ((AbstractNode) v2).getContext();
            Integer idx1 = context1.getIndent();
            Integer idx2 = context2.getIndent();
            if (idx1 != null && idx2 != null) {
                return idx1.compareTo(idx2);
            }
            return context1.plainText().compareToIgnoreCase(context2.plainText());
        }

        if (w1 == 1) {
            IndexPair ref1 = (IndexPair) v1;
            IndexPair ref2 = (IndexPair) v2;
            int objectId1 = ref1.getSource();
            int objectId2 = ref2.getSource();
            int nameCmp;
            // Target -1 marks a top-level object row, as built by
            // OutgoingReferences.filterObjects, and such rows compare by class or array name. Two
            // references from array sources compare by target index alone and skip every later
            // tie-breaker. Otherwise the slot label decides first and the object name second.
            if (ref1.getTarget() == -1 && ref2.getTarget() == -1) {
                nameCmp = nameOf(objectId1).compareToIgnoreCase(nameOf(objectId2));
            } else if (this.heap.isArrayObject(objectId1) && this.heap.isArrayObject(objectId2)) {
                return ref1.getTarget() - ref2.getTarget();
            } else {
                nameCmp = describe(ref1, true).compareToIgnoreCase(describe(ref2, true));
                if (nameCmp == 0) {
                    nameCmp = nameOf(objectId1).compareToIgnoreCase(nameOf(objectId2));
                }
            }
            if (nameCmp != 0) {
                return nameCmp;
            }
            // With the names tied, string contents are compared next, then the listener's answer
            // if a listener is set, then the annotation values.
            int cmp = compareNames(objectId1, objectId2);
            if (cmp != 0) {
                return cmp;
            }
            if (this.context != null) {
                cmp = this.context.getLimit(this.heap, objectId1, objectId2);
                if (cmp != 0) {
                    return cmp;
                }
            }
            return compareValues(objectId1, objectId2);
        }

        // Primitive elements sort by position, then by field name ignoring case.
        if (w1 == 2) {
            PrimitiveElement f1 = (PrimitiveElement) v1;
            PrimitiveElement f2 = (PrimitiveElement) v2;
            if (f1.position != f2.position) {
                return Assertions.compare(f1.position, f2.position);
            }
            return f1.field.getName().compareToIgnoreCase(f2.field.getName());
        }

        // Action items keep the order of their index values.
        if (w1 == -2) {
            ActionItem h1 = (ActionItem) v1;
            ActionItem h2 = (ActionItem) v2;
            return Assertions.compare(h1.index, h2.index);
        }

        // Not reached in practice: weightOf only returns -2 to 2, every one of those values is
        // handled above, and weightOf throws first for unknown types.
        throw new IllegalArgumentException("Unknown weight: " + w1);
    }

    /**
     * A non-Columns argument fails here with a ClassCastException.
     */
    @Override
    public int compare(Object obj1, Object obj2) {
        return compareObjects((Columns) obj1, (Columns) obj2);
    }
}
