/*
 * Expands the myMessage template with the intercepted call's details and emits the text as an
 * "Alarm" message through Messages.message. paramsNeeded reports whether the template uses call
 * parameters.
 */
package com.alvero.probes.triggers.actions;

import com.alvero.probes.builtin.Messages;
import com.alvero.probes.triggers.UILabel;
import com.alvero.probes.triggers.UILabelMessage;
import com.alvero.probes.triggers.macros.BufferedWriter;
import com.alvero.probes.triggers.macros.MacroProcessor;
import com.alvero.probes.triggers.macros.Writer;

public final class AlarmAction extends Action {

    /**
     * Created lazily on the first run and then reused; the anonymous subclass forwards each
     * complete message to Messages.message.
     */
    private Writer myWriter;

    @Override
    public boolean paramsNeeded() {
        return MacroProcessor.paramsNeeded(myMessage);
    }

    @Override
    public void actionPerformed(Object object, Class<?> aClass, String methodName, String methodSignature, String generation, Object[] params, Object result, Throwable exception) {
        // Locking on the action lets only one thread at a time use the shared writer and the
        // unsynchronized macro processor cache.
        synchronized (this) {
            if (myWriter == null) {
                myWriter = new BufferedWriter() {
                    @Override
                    public void writeEntireMessage(String message) {
                        Messages.message("Alarm", message, "");
                    }
                };
            }

            getMacroProcessor(myMessage).expandMacros(
                    myWriter,
                    object,
                    aClass,
                    methodName,
                    methodSignature,
                    generation,
                    params,
                    result,
                    exception
            );
        }
    }

    @UILabel("Message")
    @UILabelMessage
    public String myMessage = "";
}
