/*
 * Turns a template string into an ordered list of literal text and Macro objects once, then
 * replays that list for each call. Literals are written as is, and each macro writes its own
 * value. Parsing looks up classes in the static ALL_CLASSES registry by their static NAME field
 * and builds each one, with its option text, through reflection. toStringSafe and isSimpleType are
 * helpers that the macros call while writing values.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.probes.triggers.actions.Action;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;

public final class MacroProcessor {
    /**
     * Registry of macro classes, searched by parseMacro in list order. It is filled once, in the
     * static initializer.
     */
    public static final ArrayList<Class<? extends Macro>> ALL_CLASSES;

    /**
     * Holds, in template order, String parts that are written literally and Macro parts that are
     * expanded on each call.
     */
    private final ArrayList<Object> myParts = new ArrayList();

    /**
     * Scans the template once, with nonMacroText collecting the current literal or macro text. For
     * example, "a${CLASS}b" yields the parts "a", a ClassMacro and "b". A "${" with no closing
     * brace stays literal. A second "${" before a "}" flushes the pending "${..." as a literal and
     * starts a new macro.
     */
    public MacroProcessor(final String template) {
        final StringBuilder nonMacroText = new StringBuilder();
        boolean macroStarted = false;
        for (int i = 0; i < template.length(); ++i) {
            char c = template.charAt(i);
            if (c == '{' && i > 0 && template.charAt(i - 1) == '$') {
                // The '$' was already appended as literal text, so it is dropped before the
                // literal is flushed and then re-added as the start of the macro text. A template
                // that begins with "${" therefore flushes an empty string first.
                nonMacroText.setLength(nonMacroText.length() - 1);
                myParts.add(nonMacroText.toString());
                nonMacroText.setLength(0);
                nonMacroText.append('$');
                macroStarted = true;
            }
            nonMacroText.append(c);
            // A '}' closes a macro only after a "${"; anywhere else it is ordinary text.
            if (c == '}' && macroStarted) {
                macroStarted = false;
                myParts.add(parseMacro(nonMacroText.toString()));
                nonMacroText.setLength(0);
            }
        }
        // Trailing text, including an unclosed "${...", becomes the last literal part.
        if (nonMacroText.length() > 0) {
            myParts.add(nonMacroText.toString());
        }
    }

    /**
     * Returns String.valueOf(o), so null gives "null". Any Throwable from the object's toString
     * gives "<unknown>" instead of reaching the caller.
     */
    public static String toStringSafe(final Object o) {
        String out;
        try {
            out = String.valueOf(o);
        } catch (Throwable e) {
            out = "<unknown>";
        }
        return out;
    }

    /**
     * Receives the full "${NAME option}" text. It returns a new Macro when a registered class has
     * a matching NAME; otherwise it returns the same text, which is later written literally.
     */
    private static Object parseMacro(final String macroName0) {
        if (macroName0.startsWith("${") && macroName0.endsWith("}")) {
            String macroName;
            String option;
            // Only the first space separates name from option, so the option may contain spaces.
            // For example, "${DATE_TIME yyyy-MM-dd HH:mm}" gives the name DATE_TIME and the option
            // "yyyy-MM-dd HH:mm". The option is trimmed; the name is not.
            final int space = macroName0.indexOf(' ');
            if (space == -1) {
                macroName = macroName0.substring(2, macroName0.length() - 1);
                option = "";
            } else {
                macroName = macroName0.substring(2, space);
                option = macroName0.substring(space + 1, macroName0.length() - 1).trim();
            }
            for (final Class<? extends Macro> c : ALL_CLASSES) {
                String name;
                try {
                    // Every class the loop reaches must declare a static NAME. A class without one
                    // makes this parse throw.
                    final Field field = c.getDeclaredField("NAME");
                    field.setAccessible(true);
                    name = (String) field.get(null);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                // The first match in ALL_CLASSES wins, so when two listed classes share a NAME,
                // the earlier one is built.
                if (macroName.equals(name)) {
                    try {
                        // Macros that take an option declare a String constructor. The others have
                        // only a no-arg constructor, which the fallback below uses, and their
                        // option text is discarded.
                        final Constructor<? extends Macro> constructor = c.getDeclaredConstructor(String.class);
                        constructor.setAccessible(true);
                        return constructor.newInstance(option);
                    } catch (Exception e) {
                        // fall back to the no-arg constructor; report the first failure if that fails too
                        try {
                            final Constructor<? extends Macro> constructor = c.getDeclaredConstructor();
                            constructor.setAccessible(true);
                            return constructor.newInstance();
                        } catch (Exception e1) {
                            // The exception thrown is the one from the String-constructor attempt,
                            // such as a bad DateTimeMacro pattern, not the error about the missing
                            // no-arg constructor.
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
            // An unknown name keeps its raw text, so "${NOPE}" appears in the output unchanged.
            return macroName0;
        }
        return macroName0;
    }

    /**
     * Writes every part in order, passing the call context unchanged to each macro, then closes
     * the message with endMessage.
     */
    public final void expandMacros(final Writer writer, final Object thisObject, final Class clazz,
        final String methodName, final String methodSignature, final String paramTypes,
        final Object[] params, final Object retValue, final Throwable exception) {
        for (final Object p : myParts) {
            if (p instanceof Macro) {
                final Macro macro = (Macro) p;
                macro.expand(writer, thisObject, clazz, methodName, methodSignature, paramTypes,
                    params, retValue, exception);
                continue;
            }
            // By the way myParts is filled, every non-Macro part is a String.
            writer.write((String) p);
        }
        writer.endMessage();
    }

    /**
     * A plain substring test of the whole template against the PARAMS name, with no parsing.
     * PARAM_TYPES does not contain it, but literal text that contains PARAMS does.
     */
    public static boolean paramsNeeded(final String template) {
        return template.contains(ParamsMacro.NAME);
    }

    /**
     * Exact class match against the boxed primitive types and String. ParamsMacro prints only
     * these types by value in its short form.
     */
    public static boolean isSimpleType(final Class clazz) {
        return SIMPLE_TYPES.contains(clazz);
    }

    /**
     * Declared above the static block, so it is already initialized when the block adds to it.
     */
    private static final HashSet<Class<?>> SIMPLE_TYPES = new HashSet();

    static {
        SIMPLE_TYPES.add(Boolean.class);
        SIMPLE_TYPES.add(Character.class);
        SIMPLE_TYPES.add(Byte.class);
        SIMPLE_TYPES.add(Short.class);
        SIMPLE_TYPES.add(Integer.class);
        SIMPLE_TYPES.add(Long.class);
        SIMPLE_TYPES.add(Float.class);
        SIMPLE_TYPES.add(Double.class);
        SIMPLE_TYPES.add(String.class);
        // The field is assigned here. A raw-typed local of the same name then shadows it for the
        // rest of the block and is passed to Action.add. List order matters, because parseMacro
        // takes the first NAME match.
        ALL_CLASSES = new ArrayList();
        final ArrayList ALL_CLASSES = MacroProcessor.ALL_CLASSES;
        Action.add(ALL_CLASSES, AllocatedHeapMacro.class, Action.Scope.JAVA);
        Action.add(ALL_CLASSES, AllocatedNonHeapMacro.class, Action.Scope.JAVA);
        Action.add(ALL_CLASSES, ClassMacro.class, Action.Scope.JAVA);
        // Shares the NAME ALLOCATED_HEAP with AllocatedHeapMacro, which is added earlier with the
        // JAVA scope.
        Action.add(ALL_CLASSES, CLRAllocatedHeapMacro.class, Action.Scope.CLR);
        Action.add(ALL_CLASSES, CLRUsedHeapByGenerationMacro.class, Action.Scope.CLR);
        Action.add(ALL_CLASSES, CLRUsedHeapMacro.class, Action.Scope.CLR);
        Action.add(ALL_CLASSES, CpuTimeMacro.class);
        Action.add(ALL_CLASSES, CpuUsageMacro.class);
        Action.add(ALL_CLASSES, CurrentThreadDumpMacro.class, Action.Scope.JAVA);
        Action.add(ALL_CLASSES, CurrentThreadNameMacro.class, Action.Scope.JAVA);
        Action.add(ALL_CLASSES, DaemonThreadCountMacro.class, Action.Scope.JAVA);
        Action.add(ALL_CLASSES, DateTimeMacro.class);
        Action.add(ALL_CLASSES, GcTimeMacro.class, Action.Scope.JAVA);
        Action.add(ALL_CLASSES, LoadedClassCountMacro.class);
        Action.add(ALL_CLASSES, MethodNameMacro.class, Action.Scope.JAVA);
        Action.add(ALL_CLASSES, MethodSignatureMacro.class, Action.Scope.JAVA);
        Action.add(ALL_CLASSES, ParameterTypesMacro.class, Action.Scope.JAVA);
        Action.add(ALL_CLASSES, ParamsMacro.class, Action.Scope.JAVA);
        Action.add(ALL_CLASSES, ProcessMemoryMacro.class);
        Action.add(ALL_CLASSES, ReturnValueMacro.class, Action.Scope.JAVA);
        Action.add(ALL_CLASSES, ThisMacro.class, Action.Scope.JAVA);
        Action.add(ALL_CLASSES, ThreadCountMacro.class);
        Action.add(ALL_CLASSES, ThreadDumpMacro.class, Action.Scope.JAVA);
        Action.add(ALL_CLASSES, ThrownExceptionMacro.class, Action.Scope.JAVA);
        Action.add(ALL_CLASSES, UptimeMacro.class);
        Action.add(ALL_CLASSES, UsedHeapByPoolMacro.class, Action.Scope.JAVA);
        Action.add(ALL_CLASSES, UsedHeapMacro.class, Action.Scope.JAVA);
        Action.add(ALL_CLASSES, UsedNonHeapByPoolMacro.class, Action.Scope.JAVA);
        Action.add(ALL_CLASSES, UsedNonHeapMacro.class, Action.Scope.JAVA);
    }
}
