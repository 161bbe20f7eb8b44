/*
 * Converts Credentials to and from JSON for the Gson instance of RemoteHostStore. Each value is
 * wrapped in a one-key object whose key names the concrete class: "pass" for PasswordCredentials
 * and "key" for KeyCredentials. The inner object is handled by the owner's Gson under the concrete
 * class. This adapter is registered for the Credentials type only, so it is not reached again for
 * that inner object.
 */
package com.alvero.snapshot;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.alvero.j.sftp.Credentials;
import com.alvero.j.sftp.KeyCredentials;
import com.alvero.j.sftp.PasswordCredentials;

import java.io.IOException;

class AuthParamsAdapter extends TypeAdapter<Credentials> {
    private final static String PASS_TAG = "pass";
    private final static String KEY_TAG = "key";
    /**
     * The adapter reads this only when a value is converted, and by then the owner's gson field
     * has been assigned.
     */
    final RemoteHostStore owner;

    AuthParamsAdapter(RemoteHostStore owner) {
        this.owner = owner;
    }

    public Credentials readAuth(JsonReader reader) throws IOException {
        reader.beginObject();
        // The first name in the object picks the class, and the endObject call below then requires
        // that no second key follows it.
        String type = reader.nextName();
        Credentials credentials;
        if(type.equals("pass")) {
            credentials = (Credentials)this.owner.gson.fromJson(reader, PasswordCredentials.class);
        } else {
            if(!type.equals("key")) {
                throw new RuntimeException("unknown auth params type: " + type);
            }

            credentials = (Credentials)this.owner.gson.fromJson(reader, KeyCredentials.class);
        }

        reader.endObject();
        return credentials;
    }

    public void writeAuth(JsonWriter writer, Credentials credentials) throws IOException {
        writer.beginObject();
        if(credentials instanceof PasswordCredentials) {
            writer.name("pass");
            this.owner.gson.toJson(credentials, PasswordCredentials.class, writer);
        } else {
            if(!(credentials instanceof KeyCredentials)) {
                throw new RuntimeException("unknown auth params type: " + credentials.getClass());
            }

            writer.name("key");
            this.owner.gson.toJson(credentials, KeyCredentials.class, writer);
        }

        writer.endObject();
    }

    @Override
    public Credentials read(JsonReader reader) throws IOException {
        return this.readAuth(reader);
    }

    @Override
    public void write(JsonWriter writer, Credentials credentials) throws IOException {
        this.writeAuth(writer, credentials);
    }
}
