/*
 * Holds one call tree method's identity and naming parts, display and access marks, and the range
 * of frame ids that resolve to it, and reaches its method record through the database by id. Two
 * probes are equal by full name and return type, not by id, so the same method matches across
 * snapshots. The static toDescriptor rewrites a parameter list, given as a JVM descriptor or as a
 * comma list, into the spaced form. Flag names the bits of a method record's flags.
 */
package com.alvero.snapshot;

import com.alvero.calltree.Row;

import com.alvero.deobfuscator.ClassName;
import com.alvero.deobfuscator.MethodDescriptor;
import com.alvero.deobfuscator.MethodName;

/**
 * A method of the call tree, built by SnapshotDatabase.getOrLoadMethod from a method record. The
 * signature is the parameter list "(...)" without the return type. firstId and lastId are the
 * first and last frame ids whose code point resolves to the method; -1 until set.
 */
public final class MethodProbe implements Row {
    /**
     * EMPTY_ARRAY below is this same array, so both names share one instance.
     */
    public static final MethodProbe[] EMPTY = new MethodProbe[0];
    public static final MethodProbe[] EMPTY_ARRAY = EMPTY;

    private final int id;
    private final ClassName className;
    private final MethodName name;
    private final MethodDescriptor signature;
    private final ClassName packageName;
    private final String returnType;
    private int firstId = -1;
    private int lastId = -1;
    /**
     * Set for a method that stands for several merged frames; its frame's parent is the target.
     */
    public boolean merged;
    /** Marks of methods that get no open-in-IDE target (OpenInIdeAction); false unless set. */
    public boolean isExcluded, isSystem, isHidden;
    /** A probe that stands for one line of its caller (AllocationSiteNode), and a method whose
     * frames are loaded on demand (CallTreeModel); false unless set. */
    public boolean perLine, lazy;
    /** Access flags of the method; false unless set. */
    public boolean isBridge, isAbstract, isNative;
    /** A method shown as a hot spot: its frames get the gradient icon in place of the method
     * header (CallTreeRenderer); false unless set. */
    public boolean hotSpot;
    /** Source file of the declaring class, from the method record; null when none is recorded. */
    String sourceFile;

    /** Bits of a method record's flags: time measured as wall time, and time while suspended. */
    public static final Flag WALL_TIME = new Flag("wall_time", 1);
    public static final Flag SUSPENDED = new Flag("suspended", 2);
    /** All known bits, for describing a record's flags. */
    public static final Flag FLAGS = new Flag("", WALL_TIME.mask | SUSPENDED.mask);

    /** One or more bits of a method record's flags. */
    public static final class Flag {
        private final String name;
        final int mask;

        Flag(String name, int mask) {
            this.name = name;
            this.mask = mask;
        }

        public boolean matches(int flags) {
            // Any shared bit matches, so FLAGS.matches is true for a record with either bit set.
            return (flags & mask) != 0;
        }

        /** The names of the known bits of this flag that are set in flags, separated by '|'. */
        public String describe(int flags) {
            StringBuilder sb = new StringBuilder();
            // Only WALL_TIME and SUSPENDED are named and other bits of flags are ignored:
            // FLAGS.describe(3) gives "wall_time|suspended", and WALL_TIME.describe(2) gives "-"
            // because bit 2 lies outside its mask.
            for (Flag flag : new Flag[]{WALL_TIME, SUSPENDED}) {
                if ((flag.mask & mask) != 0 && flag.matches(flags)) {
                    sb.append(sb.length() > 0 ? "|" : "").append(flag.name);
                }
            }
            return sb.length() > 0 ? sb.toString() : "-";
        }
    }

    public MethodProbe(int id, ClassName className, MethodName name, MethodDescriptor signature, ClassName packageName, String returnType) {
        this.id = id;
        this.className = className;
        this.name = name;
        this.signature = signature;
        this.packageName = packageName;
        this.returnType = returnType;
    }

    public int getId() {
        return id;
    }

    public String getSourceFile() {
        return sourceFile;
    }

    public ClassName getClassName() {
        return className;
    }

    public ClassName getDeclaringClass() {
        return className;
    }

    public ClassName getPackageName() {
        return packageName;
    }

    public String getName() {
        return name.getName();
    }

    public String getMethodName() {
        return name.getName();
    }

    public MethodDescriptor getSignature() {
        return signature;
    }

    /**
     * The return type name, or null when the record has none.
     */
    public String getReturnType() {
        return returnType;
    }

    /**
     * The class, method and parameter list, such as "a.B.run(I)".
     */
    public String getFullName() {
        // The return type is left out, which is why equals compares returnType separately.
        return className.getName() + '.' + name.getName() + signature.getName();
    }

    /** Orders methods by their full name, for sorted call tree and source-point rows. */
    public int compareMethod(MethodProbe other) {
        // Plain String order, so uppercase names sort before lowercase ones and the return type
        // plays no part.
        return getFullName().compareTo(other.getFullName());
    }

    /**
     * False for the pseudo-frames the profiler adds to the tree, whose names start with "<<", and
     * for methods without a name.
     */
    public boolean isCallable() {
        String methodName = name.getName();
        return !methodName.isEmpty() && !methodName.startsWith("<<");
    }

    /** The flags of the method's record in db, 0 when it has none. */
    public int getTimeFlags(SnapshotDatabase db) {
        // Looked up by id, not by name, so pass the database this probe was loaded from.
        MethodRecord record = db.methods.get(id);
        return record == null ? 0 : record.flags;
    }

    public int getFirstId() {
        return firstId;
    }

    public void setFirstId(int firstId) {
        // Neither setter checks the id against the other one or against the frame table.
        this.firstId = firstId;
    }

    public int getLastId() {
        return lastId;
    }

    public void setLastId(int lastId) {
        this.lastId = lastId;
    }

    /**
     * Turns a parameter list into the form that MethodDescriptor holds, SignatureParser splits and
     * the mapping logs are keyed by: type names separated by ", ". "(I[Ljava/lang/String;)V" gives
     * "(int, java.lang.String[])V", and "(int,java.lang.String[])" gives "(int, java.lang.String[])".
     * With dropReturnType, anything after ')' is cut, so "(I)V" gives "(int)".
     */
    public static String toDescriptor(String signature, boolean dropReturnType) {
        // The first '(' and the first ')' after it bound the list; any text before '(' is dropped
        // from the result.
        int open = signature.indexOf('(');
        int close = signature.indexOf(')', open + 1);
        // Without both parentheses the input comes back unchanged, so "run" stays "run".
        if (open < 0 || close < 0) {
            return signature;
        }
        String params = signature.substring(open + 1, close).trim();
        // Only the trimmed text after ')' survives as the return part, and dropReturnType cuts it.
        String rest = dropReturnType ? "" : signature.substring(close + 1).trim();
        StringBuilder result = new StringBuilder("(");
        // The pattern alone decides the form, so a list made only of descriptor codes is read as a
        // descriptor: "(J)" gives "(long)", and the empty "()" matches too and stays "()".
        if (JVM_TYPES.matcher(params).matches()) {
            // a JVM descriptor: "[I" is int[], "Lcom/a/B;" is com.a.B
            for (int i = 0; i < params.length(); i++) {
                if (result.length() > 1) result.append(", ");
                // appendTypeName returns the index of the type's last character and the loop's i++
                // then steps to the next type: "I[Ljava/lang/String;" yields "int" at 0, then
                // "java.lang.String[]" from 1 up to the ';'.
                i = appendTypeName(result, params, i);
            }
            result.append(')');
            result.append(rest);
        }
        else {
            // depth counts open '<' so commas inside generics do not split:
            // "(java.util.Map<String,Integer>,int)" gives "(java.util.Map<String,Integer>, int)".
            int depth = 0;
            int from = 0;
            for (int i = 0; i <= params.length(); i++) {
                // One pass past the end reads as ',' and flushes the last type.
                char c = i < params.length() ? params.charAt(i) : ',';
                if (c == '<') depth++;
                else if (c == '>') depth--;
                else if (c == ',' && depth == 0) {
                    String type = params.substring(from, i).trim();
                    // Empty pieces are skipped and only types after the first get ", ", so
                    // "(int,,long)" gives "(int, long)".
                    if (!type.isEmpty()) result.append(result.length() > 1 ? ", " : "").append(type);
                    from = i + 1;
                }
            }
            result.append(')').append(rest);
        }
        return result.toString();
    }

    /**
     * One repetition per parameter: any number of '[' then a primitive code or 'L', a name without
     * ';', ',', '<', '>' or space, and ';', so lists with generics or spaces never match.
     */
    private static final java.util.regex.Pattern JVM_TYPES = java.util.regex.Pattern.compile("(\\[*([ZBCSIJFDV]|L[^;,<> ]+;))*");
    /**
     * Positions line up with PRIMITIVE_CODES: 'Z' is boolean, 'I' is int, 'V' is void.
     */
    private static final String[] PRIMITIVE_NAMES = {"boolean", "byte", "char", "short", "int", "long", "float", "double", "void"};
    private static final String PRIMITIVE_CODES = "ZBCSIJFDV";

    /** Appends the type that starts at index from of a descriptor; returns the index of its last character. */
    private static int appendTypeName(StringBuilder sb, String descriptor, int from) {
        int dims = 0;
        // Each leading '[' is one array dimension, appended as "[]" after the element type: "[[I"
        // gives "int[][]".
        while (descriptor.charAt(from) == '[') {
            dims++;
            from++;
        }
        int end = from;
        if (descriptor.charAt(from) == 'L') {
            // For an object type the name runs to ';', slashes become dots, and end points at that
            // ';'.
            end = descriptor.indexOf(';', from);
            sb.append(descriptor.substring(from + 1, end).replace('/', '.'));
        }
        else {
            // Relies on the pattern having let only the listed codes through at this position.
            sb.append(PRIMITIVE_NAMES[PRIMITIVE_CODES.indexOf(descriptor.charAt(from))]);
        }
        for (int i = 0; i < dims; i++) sb.append("[]");
        return end;
    }

    @Override
    public String toString() {
        return "MethodProbe{" + id + ' ' + getFullName() + '}';
    }

    /**
     * The same method in two snapshots is equal by its full name and return type, whatever its id,
     * as TreeMerger's method lookup across the two snapshots needs.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MethodProbe)) return false;
        MethodProbe other = (MethodProbe) o;
        // Ids are ignored, so probes of one method from two snapshots are equal; Objects.equals
        // also lets both return types be null.
        return getFullName().equals(other.getFullName()) && java.util.Objects.equals(returnType, other.returnType);
    }

    @Override
    public int hashCode() {
        // Uses only the full name, which equal probes share, so probes differing only in return
        // type get the same hash yet stay unequal.
        return getFullName().hashCode();
    }
}
