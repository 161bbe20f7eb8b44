/*
 * Reads a log as UTF-8 text, one JSON event object per line, and reports each event through
 * handleEvent, which subclasses implement. parseStream counts lines, checks the first non-empty
 * line as the version header and then parses it like any other line. parseEvent walks each object
 * with Gson's streaming JsonReader using a three-state machine. It gathers the tag, timestamp,
 * thread, ids, error and one attribute object before handing them over.
 */
package com.alvero.youmonitor.log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.alvero.ProfilerConfig;
import com.alvero.util.Asserts;
import com.alvero.util.UnexpectedValueException;
import com.alvero.util.json.JsonUtils;
import com.alvero.youmonitor.AttributeParser;
import com.alvero.youmonitor.Attributes;
import com.alvero.youmonitor.attributes.ExceptionAttribute;

import lombok.SneakyThrows;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;

abstract class LogParser {
    private final AttributeParser attributeParser;
    private final AttributeParser errorParser;
    /**
     * Counts every line read, empty ones included, so the count matches line numbers in the file;
     * error messages report it.
     */
    private int lineCount;

    public LogParser() {
        this.attributeParser = new AttributeParser();
        this.errorParser = new AttributeParser();
    }

    /**
     * SneakyThrows lets the stored IOException be rethrown without declaring it.
     */
    @SneakyThrows
    public void parseStream(InputStream in) {
        if(in == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        String str;
        boolean valid = false;
        final BufferedReader br = new BufferedReader(new InputStreamReader(in, ProfilerConfig.UTF8_CHARSET));
        IOException exception = null;
        while((str = br.readLine()) != null) {
            this.lineCount++;
            if(str.isEmpty()) {
                continue;
            }
            // a parse error is reported only when another non-empty line follows it
            if(exception != null) {
                // Thus only a broken last line is dropped, while a broken line in the middle fails
                // the read.
                throw exception;
            }
            try {
                // The header line is still passed to parseEvent afterwards, so it must itself be a
                // valid event: the run line.
                if(!valid) {
                    valid = true;
                    this.checkHeader(str);
                }
                this.parseEvent(new StringReader(str));
            }
            catch(IOException e) {
                exception = e;
            }
        }
    }

    /**
     * The header must be a JSON object with a "run" object holding logVersion, with log_version as
     * fallback; any failure to read it becomes RepositoryStateException. Accepted versions are
     * above 20170407 and at most 20170609. Outside that range RepositoryException is thrown, which
     * EventReplayer passes through unwrapped.
     */
    private void checkHeader(String line) {
        if(line == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        int version;
        try {
            JsonObject event = JsonUtils.gson.fromJson(line, JsonElement.class).getAsJsonObject();
            JsonObject runEvent = event.getAsJsonObject("run");
            JsonPrimitive idElement = runEvent.getAsJsonPrimitive("logVersion");
            if(idElement == null) {
                idElement = runEvent.getAsJsonPrimitive("log_version");
            }
            version = idElement.getAsInt();
        }
        catch(Throwable ex) {
            throw new RepositoryStateException("Failed to parse header");
        }
        if(version > 20170609) {
            throw new RepositoryException("newer log version " + version);
        }
        if(version <= 20170407) {
            throw new RepositoryException("log version is too old " + version);
        }
    }

    private void parseEvent(Reader r) throws IOException {
        if(r == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // One JsonReader is used per line. State LOG waits for an object, KEY waits for a field
        // name or the closing brace, and VALUE waits for that field's value.
        JsonReader reader = new JsonReader(r);
        String fieldName = null;
        String tag = null;
        String type = null;
        long timestamp = 0L;
        int threadId = 0;
        String id = null;
        String refId = null;
        ExceptionAttribute exception = null;
        Attributes attrs = null;
        ParseState state = ParseState.LOG;
        while(true) {
            JsonToken token = reader.peek();
            if(token == JsonToken.END_DOCUMENT) {
                // Input ending between objects is normal, while input ending inside one means the
                // line was cut off.
                if(state == ParseState.LOG) {
                    return;
                }
                throw new RepositoryStateException("Unexpected end of stream: event partially written?");
            }
            if(state == ParseState.LOG) {
                if(token != JsonToken.BEGIN_OBJECT) {
                    throw new RepositoryStateException("Event start expected, but got " + token);
                }
                reader.beginObject();
                state = ParseState.KEY;
            }
            else if(state == ParseState.KEY) {
                if(token == JsonToken.NAME) {
                    fieldName = reader.nextName();
                    state = ParseState.VALUE;
                }
                else {
                    if(token != JsonToken.END_OBJECT) {
                        throw new RepositoryStateException("Key expected, but got " + token);
                    }
                    reader.endObject();
                    // On the closing brace the event must have both a tag and a type. It is then
                    // handed to handleEvent, and the tag, type, ids, thread and error are reset
                    // before the next object.
                    if(tag == null) {
                        throw new RepositoryStateException("tag not found");
                    }
                    if(type == null) {
                        throw new RepositoryStateException("eventType not found");
                    }
                    this.handleEvent(tag, type, timestamp, threadId, id, refId, exception, attrs);
                    fieldName = null;
                    tag = null;
                    type = null;
                    timestamp = 0L;
                    threadId = 0;
                    id = null;
                    refId = null;
                    exception = null;
                    state = ParseState.LOG;
                }
            }
            else {
                if(state != ParseState.VALUE) {
                    throw new UnexpectedValueException(state);
                }
                if(fieldName == null) {
                    Asserts.fail();
                }
                // the first field of an event is its tag with the timestamp as value
                if(tag == null) {
                    // For example, {"s":120,"t":3,"run":{...}} gives tag s, timestamp 120, thread
                    // 3 and type run. Because the first field is always taken as the tag, t, id,
                    // cause and error are recognised only after it.
                    tag = fieldName;
                    timestamp = reader.nextLong();
                }
                else {
                    if(fieldName.equals("t")) {
                        threadId = reader.nextInt();
                        fieldName = null;
                        state = ParseState.KEY;
                        continue;
                    }
                    if(fieldName.equals("id")) {
                        // Ids and cause ids go through resolveId here, so handleEvent receives
                        // only resolved forms.
                        id = this.resolveId(reader.nextString());
                        fieldName = null;
                        state = ParseState.KEY;
                        continue;
                    }
                    if(fieldName.equals("cause")) {
                        refId = this.resolveId(reader.nextString());
                        fieldName = null;
                        state = ParseState.KEY;
                        continue;
                    }
                    if(fieldName.equals("error")) {
                        exception = this.errorParser.parse(ExceptionAttribute.class, reader);
                        fieldName = null;
                        state = ParseState.KEY;
                        continue;
                    }
                    // Any other field is the event body: it must be an object, its name becomes
                    // the type, and a second such field is rejected.
                    if(token != JsonToken.BEGIN_OBJECT) {
                        throw new RepositoryStateException("Event must be object");
                    }
                    if(type != null) {
                        throw new RepositoryStateException("Multiple events are not allowed: " + type + ", " + fieldName);
                    }
                    attrs = this.attributeParser.parseAttributes(type = fieldName, reader);
                }
                fieldName = null;
                state = ParseState.KEY;
            }
        }
    }
    
    /**
     * Subclasses map a raw id from the log to the id used for lookups, and must not return null.
     */
    protected abstract String resolveId(String id);
    
    /**
     * Called once per complete event object; id, cause and error are null when their fields are
     * absent.
     */
    protected abstract void handleEvent(String tag, String type, long timestamp, int threadId, String id, String cause, ExceptionAttribute error, Attributes attrs);
    
    public int getLineCount() {
        return this.lineCount;
    }
}
