/*
 * Answers named settings by looking first at JVM system properties and then at the -D lines of the
 * UI ini file that AgentLocator supplies. The file is parsed lazily into a static map the first
 * time a name is missing from the system properties. Each typed getter goes through lookup and
 * applies its own default when neither source has the name.
 */
package com.alvero.snapshot;

import com.alvero.util.FileUtils2;
import com.alvero.util.StringUtils;
import com.alvero.setup.AgentLocator;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public final class ConfigProperties {
    private static boolean loaded;
    private final static HashMap<String, String> fileProperties = new HashMap();

    private static String lookup(String name) {
        if(name == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            // A system property wins and is checked on every call, so one set after the file has
            // been loaded still overrides the file value.
            String value = System.getProperty(name);
            if(value != null) {
                return value;
            } else {
                loadFile();
                return (String)fileProperties.get(name);
            }
        }
    }

    public static String getString(String name, String defaultValue) {
        if(name == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if(defaultValue == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            String value = lookup(name);
            if(value != null) {
                if(value != null) {
                    return value;
                }
            } else if(defaultValue != null) {
                return defaultValue;
            }

            throw new IllegalStateException("Method must not return null");
        }
    }

    public static boolean getBoolean(String name, boolean defaultValue) {
        if(name == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            String value = lookup(name);
            // Only the exact lowercase text "true" gives true, and "TRUE" or "yes" give false. The
            // default applies only when the name is absent.
            return value != null?"true".equals(value):defaultValue;
        }
    }

    public static int getInt(String name, int defaultValue) {
        if(name == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            String value = lookup(name);
            return StringUtils.parseIntOrDefault(value, defaultValue);
        }
    }

    public static boolean isInternal() {
        return getBoolean("yk.internal", false);
    }

    // reads the -D options from the ini file once
    private static void loadFile() {
        // The flag is set even when reading throws an IOException, so the file is read at most
        // once. After a failed read, later lookups see an empty map.
        if(!loaded) {
            File iniFile = AgentLocator.getOrCreateUiIni();

            try {
                String text = FileUtils2.readFileText(iniFile);
                String[] lines = text.split("\n");

                for(String line : lines) {
                    // Trimming also drops the carriage return that splitting Windows line endings
                    // on "\n" leaves behind.
                    line = line.trim();
                    if(line.startsWith("-D")) {
                        line = line.substring(2);
                        parseLine(fileProperties, line);
                    }
                }
            } catch (IOException ignored) {
            }

            loaded = true;
        }
    }

    private static void parseLine(HashMap<String, String> properties, String line) {
        if(properties == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if(line == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            // Only the first '=' splits the line, so -Dopts="a=b" gives key "opts" and, after
            // unquoting, the value a=b. A line with no '=' is skipped, the key is not trimmed, and
            // a repeated key keeps its last value.
            int separator = line.indexOf('=');
            if(separator == -1) {
                return;
            }

            String key = line.substring(0, separator);
            String value = line.substring(separator + 1);
            if(value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }

            properties.put(key, value);
        }
    }
}
