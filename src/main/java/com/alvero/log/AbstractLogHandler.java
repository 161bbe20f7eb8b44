/*
 * A java.util.logging handler that turns each record into text and passes it to the subclass write
 * method. The record's message is combined with the stack of any attached throwable. Before the
 * first message, a header is written once, showing runtime and OS details, every system property
 * and the environment variables. Both lists are sorted.
 */
package com.alvero.log;

import com.alvero.Natives;
import com.alvero.util.Assertions;
import com.alvero.util.StringUtils;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public abstract class AbstractLogHandler extends Handler {
    /**
     * Read and set only inside the synchronized writeHeader.
     */
    private boolean headerWritten;

    protected abstract void write(@NotNull String message);

    @Override
    public void publish(LogRecord record) {
        writeHeader();
        // A record with a null message still produces output, starting from an empty string.
        String message = StringUtils.nullToEmpty(record.getMessage());
        Throwable thrown = record.getThrown();
        if (thrown != null) {
            // The throwable's stack is merged into the text through Assertions.messageWithStack.
            message = Assertions.messageWithStack(message, thrown);
        }
        write(message);
    }

    // The header with system info, properties and environment is written once, before the first message
    private synchronized void writeHeader() {
        if (headerWritten)
            return;

        String s = "\n" +
                "---------------------------------------------------------------------\n" +
                systemInfo() + "\n" +
                "Properties:\n" +
                systemProperties("\n") +
                "Environment:\n" +
                environmentVariables("\n") +
                "---------------------------------------------------------------------\n" +
                "\n";

        write(s);
        // The flag is set only after write returns, so if write throws, the header is tried again
        // on the next publish.
        headerWritten = true;
    }

    public static String systemInfo() {
        // Only the product line is fixed. The other values are read from system properties,
        // Natives.getPlatform and the clock each time this is called.
        return "Product: Example Product 2019.1-b117 - built on 201904191019\n" +
                "JDK: " + System.getProperty("java.version") + "\n" +
                "VM: " + System.getProperty("java.vm.name") + "\n" +
                "Vendor: " + System.getProperty("java.vendor") + "\n" +
                "OS: " + System.getProperty("os.name") + "\n" +
                "OS version: " + System.getProperty("os.version") + "\n" +
                "OS arch: " + System.getProperty("os.arch") + "\n" +
                "Platform: " + Natives.getPlatform() + "\n" +
                "Date and time: " + new Date();
    }

    @NotNull
    private static String environmentVariables(@NotNull String lineSeparator) {
        ArrayList<String> list = new ArrayList<>();
        for (Map.Entry<String, String> entry : System.getenv().entrySet()) {
            String key = entry.getKey();
            // Environment keys that begin with "=" are left out of the header.
            if (key.startsWith("="))
                continue;
            list.add("  " + key + "=" + entry.getValue());
        }
        // Sorting the "  key=value" lines orders them by key. Each line, the last included, ends
        // with the separator.
        Collections.sort(list);
        StringBuilder sb = new StringBuilder();
        for (String item : list)
            sb.append(item).append(lineSeparator);
        return sb.toString();
    }

    @NotNull
    private static String systemProperties(@NotNull String lineSeparator) {
        ArrayList<String> list = new ArrayList<>();
        for (Map.Entry<Object, Object> entry : System.getProperties().entrySet()) {
            // Each key is cast to String before being formatted the same way as the environment
            // lines.
            String key = (String) entry.getKey();
            list.add("  " + key + "=" + entry.getValue());
        }
        Collections.sort(list);
        StringBuilder sb = new StringBuilder();
        for (String item : list)
            sb.append(item).append(lineSeparator);
        return sb.toString();
    }
}
