/*
 * Base class for trigger actions, each run with the details of an intercepted call. A static
 * initializer fills a registry of concrete action classes. parse uses that registry through
 * Serialization to turn text records into actions. performSafe runs an action and logs, rather
 * than propagates, anything it throws, and getMacroProcessor caches one macro processor per
 * message template.
 */
package com.alvero.probes.triggers.actions;

import com.alvero.probes.triggers.CLROnly;
import com.alvero.probes.triggers.JavaOnly;
import com.alvero.probes.triggers.Serialization;
import com.alvero.probes.triggers.macros.MacroProcessor;
import com.alvero.runtime.CallbackProxy;
import com.alvero.util.Asserts;
import com.alvero.util.UnexpectedValueException;

import java.util.ArrayList;
import java.util.WeakHashMap;

public abstract class Action {

    public enum Scope {
        JAVA,
        CLR,
        ANY
    }

    /**
     * When the VM vendor contains "IBM", add skips its annotation consistency checks.
     */
    private static final boolean IBM = System.getProperty("java.vm.vendor", "").contains("IBM");

    protected Action() {
    }

    public abstract void actionPerformed(
            Object object,
            Class<?> aClass,
            String methodName,
            String methodSignature,
            String generation,
            Object[] params,
            Object result,
            Throwable exception
    );

    /**
     * Defaults to false; AlarmAction overrides it to ask its message template.
     */
    public boolean paramsNeeded() {
        return false;
    }

    /**
     * A WeakHashMap keyed by template text, so an entry can vanish once the key string is no
     * longer strongly held, and a new processor is then built. The map is not synchronized;
     * AlarmAction calls getMacroProcessor under its own lock.
     */
    private final WeakHashMap<String, MacroProcessor> myTemplate2MacroProcessor = new WeakHashMap<String, MacroProcessor>();

    protected final MacroProcessor getMacroProcessor(String template) {
        MacroProcessor result = myTemplate2MacroProcessor.get(template);

        if (result == null) {
            result = new MacroProcessor(template);
            myTemplate2MacroProcessor.put(template, result);
        }

        return result;
    }

    /**
     * Returns null for '#' comment records and for names matching no registered class.
     */
    public static Action parse(String data) {
        return Serialization.parse(data, ALL_CLASSES);
    }

    /**
     * Catches every Throwable, Errors included, and sends it to the log file as "Action failed",
     * so a failing action does not disturb the caller.
     */
    public static void performSafe(
            Action action,
            Object object,
            Class<?> aClass,
            String methodName,
            String methodSignature,
            String generation,
            Object[] params,
            Object result,
            Throwable exception
    ) {
        try {
            action.actionPerformed(
                    object,
                    aClass,
                    methodName,
                    methodSignature,
                    generation,
                    params,
                    result,
                    exception
            );
        } catch (Throwable e) {
            CallbackProxy.getInstance().messageToLogFile("Action failed", e);
        }
    }

    /**
     * Registered classes in display order, with null entries between groups; ALL_CLASSES is this
     * list with the nulls removed.
     */
    public static final ArrayList<Class<? extends Action>> ALL_CLASSES_WITH_SEPARATORS
            = new ArrayList<Class<? extends Action>>();

    public static final Action[] EMPTY_ARRAY = new Action[0];
    public static final ArrayList<Class<? extends Action>> ALL_CLASSES = new ArrayList<Class<? extends Action>>();

    static {
        final ArrayList<Class<? extends Action>> a = ALL_CLASSES_WITH_SEPARATORS;

        add(a, PrintMessageAction.class);
        add(a, AlarmAction.class);

        // A null marks a group separator.
        a.add(null);

        add(a, AdvanceGenerationAction.class, Scope.JAVA);
        add(a, CaptureHprofSnapshotAction.class, Scope.JAVA);
        add(a, CaptureMemorySnapshotAction.class);
        add(a, CapturePerformanceSnapshotAction.class);
        add(a, DisableExceptionTelemetryAction.class);
        add(a, DisableStackTelemetryAction.class);
        add(a, EmptyAction.class);
        add(a, EnableExceptionTelemetryAction.class);
        add(a, EnableStackTelemetryAction.class);
        add(a, ForceGcAction.class);
        add(a, RecordMethodInvocationAction.class, Scope.JAVA);
        add(a, StartAllocatedObjectCountingAction.class, Scope.JAVA);
        add(a, StartAllocationRecordingAction.class);
        add(a, StartCpuCallCountingAction.class, Scope.JAVA);
        add(a, StartCpuSamplingAction.class);
        add(a, StartCpuTracingAction.class);
        add(a, StartMonitorProfilingAction.class, Scope.JAVA);
        add(a, StopAllocationRecordingAction.class);
        add(a, StopCpuProfilingAction.class);
        add(a, StopMonitorProfilingAction.class, Scope.JAVA);

        a.add(null);

        add(a, SleepAction.class);
        add(a, WaitForEventToFinishAction.class);

        // null entries are separators and are skipped here
        for (Class<? extends Action> clazz : ALL_CLASSES_WITH_SEPARATORS) {
            if (clazz != null) {
                ALL_CLASSES.add(clazz);
            }
        }
    }

    public static <T> void add(final ArrayList<Class<? extends T>> classes, final Class<? extends T> clazz,
                               final Scope scope) {
        if (clazz == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (scope == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        switch (scope) {
            case JAVA:
                if (!IBM) {
                    if (clazz.getAnnotation(JavaOnly.class) == null) {
                        Asserts.fail();
                    }
                    if (clazz.getAnnotation(CLROnly.class) != null) {
                        Asserts.fail();
                    }
                }
                classes.add(clazz);
                break;
            case CLR:
                if (!IBM) {
                    if (clazz.getAnnotation(CLROnly.class) == null) {
                        Asserts.fail();
                    }
                    if (clazz.getAnnotation(JavaOnly.class) != null) {
                        Asserts.fail();
                    }
                }
                break;
            case ANY:
                if (!IBM) {
                    if (clazz.getAnnotation(JavaOnly.class) != null) {
                        Asserts.fail();
                    }
                    if (clazz.getAnnotation(CLROnly.class) != null) {
                        Asserts.fail();
                    }
                }
                classes.add(clazz);
                break;
            default:
                throw new UnexpectedValueException(scope);
        }
    }

    /**
     * Registers the class with ANY scope, so it must carry neither platform annotation.
     */
    public static <T> void add(final ArrayList<Class<? extends T>> classes, final Class<? extends T> clazz) {
        if (clazz == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        add(classes, clazz, Scope.ANY);
    }
}
