package com.alvero.snapshot;

import com.alvero.deobfuscator.ClassName;
import com.alvero.deobfuscator.MethodDescriptor;
import com.alvero.deobfuscator.MethodName;

/**
 * A method of the call tree, built by SnapshotDatabase.getOrLoadMethod from a method record. The
 * signature is the parameter list "(...)" without the return type. firstId and lastId are the
 * first and last frame ids whose code point resolves to the method; -1 until set.
 */
public final class MethodProbe {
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
    /** Source file of the declaring class, from the method record; null when none is recorded. */
    String sourceFile;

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
        return className.getName() + '.' + name.getName() + signature.getName();
    }

    /**
     * False for the pseudo-frames the profiler adds to the tree, whose names start with "<<", and
     * for methods without a name.
     */
    public boolean isCallable() {
        String methodName = name.getName();
        return !methodName.isEmpty() && !methodName.startsWith("<<");
    }

    public int getFirstId() {
        return firstId;
    }

    public void setFirstId(int firstId) {
        this.firstId = firstId;
    }

    public int getLastId() {
        return lastId;
    }

    public void setLastId(int lastId) {
        this.lastId = lastId;
    }

    /**
     * Turns a parameter list into descriptor form: "(int, java.lang.String[])" gives
     * "(I[Ljava/lang/String;)". A list already in descriptor form is kept. With dropReturnType,
     * anything after ')' is cut, so "(I)V" gives "(I)".
     */
    public static String toDescriptor(String signature, boolean dropReturnType) {
        int open = signature.indexOf('(');
        int close = signature.indexOf(')', open + 1);
        if (open < 0 || close < 0) {
            return signature;
        }
        String params = signature.substring(open + 1, close).trim();
        String rest = dropReturnType ? "" : signature.substring(close + 1);
        boolean javaForm = params.indexOf('.') >= 0 || params.indexOf(',') >= 0 || params.indexOf(' ') >= 0 || params.endsWith("]") || isPrimitiveName(params);
        if (!javaForm) {
            return '(' + params + ')' + rest;
        }
        StringBuilder result = new StringBuilder("(");
        for (String type : params.split(",")) {
            appendDescriptor(result, type.trim());
        }
        result.append(')');
        if (!rest.isEmpty() && (rest.indexOf('.') >= 0 || isPrimitiveName(rest.trim()) || rest.endsWith("]"))) {
            appendDescriptor(result, rest.trim());
        }
        else {
            result.append(rest);
        }
        return result.toString();
    }

    private static boolean isPrimitiveName(String s) {
        return PRIMITIVES.indexOf(' ' + s + ' ') >= 0;
    }

    private static final String PRIMITIVES = " boolean byte char short int long float double void ";
    private static final String PRIMITIVE_CODES = "ZBCSIJFDV";

    private static void appendDescriptor(StringBuilder sb, String type) {
        if (type.isEmpty()) {
            return;
        }
        while (type.endsWith("[]")) {
            sb.append('[');
            type = type.substring(0, type.length() - 2).trim();
        }
        String[] names = PRIMITIVES.trim().split(" ");
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(type)) {
                sb.append(PRIMITIVE_CODES.charAt(i));
                return;
            }
        }
        sb.append('L').append(type.replace('.', '/')).append(';');
    }

    @Override
    public String toString() {
        return "MethodProbe{" + id + ' ' + getFullName() + '}';
    }
}
