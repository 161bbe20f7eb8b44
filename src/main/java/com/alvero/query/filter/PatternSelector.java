package com.alvero.query.filter;

import com.alvero.n.allocations.TextDecoder;
import com.alvero.snapshot.BitIterator;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.heap.model.ValueAdapter;
import com.alvero.util.Patterns;

import java.util.regex.Matcher;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PatternSelector extends Filter {
    @NotNull
    private final SnapshotObject resultSet;

    @NotNull
    private final Matcher pattern;

    private final boolean matchPositive;
    private final boolean matchNegative;

    private final String fieldName;
    private final boolean matchToString;

    @NotNull
    private static <T> T checkParam(@Nullable T value, int index) {
        if (value == null) {
            throw new IllegalArgumentException("Parameter " + index + " must not be null");
        }
        return value;
    }

    /**
     * @param matchToString if set to <code>true</code>, the selection is performed against the result of {@link ValueAdapter#toText(HeapSnapshot, int)} call
     */
    public PatternSelector(@NotNull SnapshotObject resultSet, @NotNull String expression, boolean caseInsensitive, boolean freeForm, boolean matchPositive, boolean matchNegative, String fieldName, boolean matchToString) {
        this(checkParam(resultSet, 1), Patterns.compile(checkParam(expression, 2), caseInsensitive, freeForm), matchPositive, matchNegative, fieldName, matchToString);
    }

    public PatternSelector(@NotNull SnapshotObject resultSet, @NotNull Matcher regex, boolean matchPositive, boolean matchNegative, String fieldName, boolean matchToString) {
        if (resultSet == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (regex == null) throw new IllegalArgumentException("Parameter 2 must not be null");

        this.resultSet = resultSet;
        this.pattern = regex;
        this.matchPositive = matchPositive;
        this.matchNegative = matchNegative;
        this.fieldName = fieldName;
        this.matchToString = matchToString;
    }

    @NotNull
    @Override
    public final SnapshotObject evaluate(@NotNull HeapSnapshot snapshot) {
        if (snapshot == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        SnapshotObject matchingObjects = snapshot.newObjectSet();
        TextDecoder decoder = null;
        final int CONTENTS_LIMIT = 1 << 20;
        if (fieldName != null) {
            decoder = new TextDecoder(snapshot, CONTENTS_LIMIT);
        }
        CharArrayView view = new CharArrayView();
        int progress = 0;

        for (BitIterator i = resultSet.iterator(); i.advance(); ++progress) {
            int obj = i.getCurrent();

            boolean match = false;

            char[] str = snapshot.readChars(obj, true);

            if (str != null) {
                boolean isString = snapshot.isString(obj);
                boolean binary = !isString;
                if (isString && matchPositive || binary && matchNegative) {
                    view.data = str;
                    match = this.pattern.reset((CharSequence) view).find();
                }
            } else if (fieldName != null && decoder.isTextAvailable(obj)) {
                int effectiveLen = Math.min(snapshot.getArrayLength(obj, 0), CONTENTS_LIMIT);
                String text = decoder.decode(fieldName, obj, 0L, effectiveLen);
                match = text != null && this.pattern.reset((CharSequence) text).find();
            }

            if (!match && matchToString) {
                ValueAdapter annotations = snapshot.getClassOfObject(obj).getAnnotations();

                if (annotations != null) {
                    String text = annotations.toText(snapshot, obj);
                    if (this.pattern.reset((CharSequence) text).find()) match = true;
                }
            }

            if (match)
                matchingObjects.add(obj);

            if (progress % 10000 == 0) {
                reportProgress(progress);
            }
        }
        if (matchingObjects == null) throw new IllegalStateException("Method must not return null");

        return matchingObjects;
    }

    protected abstract void reportProgress(int progress);

    public static final Matcher NO_MATCH = Patterns.compile("$\u0000^");
}
