/*
 * Converts between one-line text records and objects of classes from a caller-supplied list. A
 * record is a name followed by space-separated key=value tokens. parse picks the class whose
 * external name matches, builds it and fills its public instance fields through setObjectField.
 * serialize writes the same format back from those fields. In both directions a leading "my" is
 * cut from field names, so myDelay uses the key delay. Values are escaped by quoteTriggerString so
 * they contain no spaces, which is what lets getProperties split tokens on single spaces.
 */
package com.alvero.probes.triggers;

import com.alvero.util.UnexpectedValueException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;

public final class Serialization {

    /**
     * Example: the record AdvanceGeneration description=Marked\sby\strigger splits into the name
     * AdvanceGeneration and {description: "Marked by trigger"}. That matches
     * AdvanceGenerationAction, whose myDescription field is then set. An unmatched name returns
     * null.
     */
    public static <T> T parse(final String data, final ArrayList<Class<? extends T>> constructors) {
        final T defaultValue = null;
        final String trimmed = data.trim();

        // After trimming, a record starting with '#' is a comment and returns null, the same
        // result as an unknown name.
        if (trimmed.startsWith("#")) {
            return defaultValue;
        }

        final String name;
        final String serializedProperties;
        // The first space ends the name; a record with no space yields an empty property string
        // and thus no properties.
        final int pos = trimmed.indexOf(' ');
        if (pos == -1) {
            name = trimmed;
            serializedProperties = "";
        } else {
            name = trimmed.substring(0, pos);
            serializedProperties = trimmed.substring(pos + 1);
        }

        final HashMap<String, String> properties = getProperties(serializedProperties);

        for (Class<? extends T> constructor : constructors) {
            // The first class in list order whose external name matches wins.
            if (getExternalNameByClassName(constructor).equals(name)) {
                final T object;
                try {
                    // Needs an accessible no-argument constructor; any failure to instantiate is
                    // rethrown wrapped in a RuntimeException.
                    object = constructor.newInstance();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                // Class.getFields returns public fields, including inherited ones. Properties with
                // no matching field are ignored, and fields with no property keep their
                // initializer values.
                for (Field field : constructor.getFields()) {
                    field.setAccessible(true);

                    if ((field.getModifiers() & Modifier.STATIC) != 0) {
                        continue;
                    }

                    final String value = properties.get(cutIdentifierPrefix(field.getName()));
                    if (value != null) {
                        setObjectField(object, field, value);
                    }
                }
                return object;
            }
        }

        return defaultValue;
    }

    /**
     * Handles String, the primitives long, int and boolean, and Duration; boxed types and anything
     * else throw UnexpectedValueException. Bad numbers throw NumberFormatException, while
     * Boolean.valueOf yields false for any text other than "true" in any case.
     */
    public static void setObjectField(Object object, Field field, String value) {
        final Class<?> type = field.getType();
        try {
            if (type.equals(String.class)) {
                field.set(object, value);
            } else if (type.equals(Long.TYPE)) {
                field.setLong(object, Long.parseLong(value));
            } else if (type.equals(Integer.TYPE)) {
                field.setInt(object, Integer.parseInt(value));
            } else if (type.equals(Boolean.TYPE)) {
                field.setBoolean(object, Boolean.valueOf(value));
            } else if (type.equals(Duration.class)) {
                field.set(object, new Duration(value));
            } else {
                throw new UnexpectedValueException(field);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes one record per object, each starting with prefix and ending with a newline.
     */
    public static void serialize(StringBuilder result, ArrayList<?> controlledObjects, String prefix) {
        for (Object controlledObject : controlledObjects) {
            result.append(prefix).append(serialize(controlledObject)).append('\n');
        }
    }

    /**
     * Null-valued fields are omitted, so parsing the output back leaves them at their initializer
     * values. Duration values use getSerialized and all others use String.valueOf, and both are
     * escaped.
     */
    public static String serialize(Object object) {
        final Class<?> objectClass = object.getClass();

        final StringBuilder result = new StringBuilder();
        result.append(getExternalNameByClassName(objectClass));

        for (Field field : getFields(object)) {
            final String fieldName = cutIdentifierPrefix(field.getName());
            final Object value;
            try {
                value = field.get(object);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            if (value != null) {
                result.append(' ')
                        .append(fieldName)
                        .append('=')
                        .append(quoteTriggerString(value instanceof Duration
                                ? (((Duration) value).getSerialized())
                                : String.valueOf(value)));
            }
        }

        return result.toString();
    }

    public static Field[] getFields(final Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        final Class<?> objectClass = object.getClass();

        ArrayList<Field> result = new ArrayList<Field>();
        for (Field field : objectClass.getFields()) {
            field.setAccessible(true);

            final int modifiers = field.getModifiers();
            if ((modifiers & Modifier.STATIC) != 0
                    || (modifiers & Modifier.PUBLIC) == 0) {
                continue;
            }

            result.add(field);
        }

        return result.toArray(new Field[0]);
    }

    /**
     * Takes the text after the last '.' and strips a trailing "Action". For example, ForceGcAction
     * becomes ForceGc, while TimerListener stays as is.
     */
    public static String getExternalNameByClassName(Class<?> clazz) {
        final String name = clazz.getName();
        final String shortName = name.substring(name.lastIndexOf('.') + 1);
        if (shortName.endsWith("Action")) {
            return shortName.substring(0, shortName.length() - "Action".length());
        }
        return shortName;
    }

    /**
     * Repeated spaces yield empty tokens, which have no '=' and are skipped. A value is split at
     * its first '=', so it may contain '='. For a duplicate key, the last token wins.
     */
    private static HashMap<String, String> getProperties(final String serializedProperties) {
        final String[] tokens = serializedProperties.split(" ");
        final HashMap<String, String> properties = new HashMap<String, String>();
        for (String token : tokens) {
            final int pos = token.indexOf('=');
            if (pos != -1) {
                properties.put(token.substring(0, pos), unquoteTriggerString(token.substring(pos + 1)));
            }
        }
        return properties;
    }

    /**
     * For example, myFileName becomes fileName; names not starting with "my" are returned
     * unchanged.
     */
    private static String cutIdentifierPrefix(final String fieldName) {
        final String prefix = "my";
        if (!fieldName.startsWith(prefix)) {
            return fieldName;
        }
        final String lowercase = fieldName.substring(prefix.length());
        return Character.toLowerCase(lowercase.charAt(0)) + lowercase.substring(1);
    }

    /**
     * Escapes backslash, space, CR, LF and tab as two-character sequences; '=' is left as is
     * because parsing splits only at the first '='.
     */
    public static String quoteTriggerString(final String s) {
        final StringBuilder result = new StringBuilder();
        for (int i = 0; i < s.length(); ++i) {
            final char c = s.charAt(i);
            switch (c) {
                case '\\':
                    result.append("\\\\");
                    break;
                case ' ':
                    result.append("\\s");
                    break;
                case '\r':
                    result.append("\\r");
                    break;
                case '\n':
                    result.append("\\n");
                    break;
                case '\t':
                    result.append("\\t");
                    break;
                default:
                    result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Reverses quoteTriggerString: for example, a\sb becomes "a b". After a backslash, any
     * character other than s, t, n or r is kept literally, and a trailing lone backslash is
     * dropped.
     */
    public static String unquoteTriggerString(final String v) {
        StringBuilder result = new StringBuilder(v.length());
        boolean quoted = false;
        for (int i = 0; i < v.length(); ++i) {
            final char c = v.charAt(i);
            if (quoted) {
                if (c == 's') {
                    result.append(' ');
                } else if (c == 't') {
                    result.append('\t');
                } else if (c == 'n') {
                    result.append('\n');
                } else if (c == 'r') {
                    result.append('\r');
                } else {
                    result.append(c);
                }
                quoted = false;
            } else {
                if (c == '\\') {
                    quoted = true;
                } else {
                    result.append(c);
                }
            }
        }
        return result.toString();
    }
}
