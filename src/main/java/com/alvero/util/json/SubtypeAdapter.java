/*
 * Converts one polymorphic hierarchy to and from JSON through a label field. Reading parses the
 * whole object, picks the subtype adapter by its label and lets that adapter read the rest.
 * Writing looks up the label and adapter by the value's runtime class and puts the label ahead of
 * the subtype's fields. The factory's maintainType, type field name, base type and type-to-label
 * map are read on every call, not copied.
 */
package com.alvero.util.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Map;

/**
 * Reads and writes objects of a RuntimeTypeAdapterFactory's hierarchy: the JSON object carries the
 * subtype's label under the factory's type field, and the subtype's own adapter does the rest.
 */
final class SubtypeAdapter<R> extends TypeAdapter<R> {
  private final RuntimeTypeAdapterFactory<?> factory;
  private final Map<String, TypeAdapter<R>> labelToAdapter;
  private final Map<Class<?>, TypeAdapter<R>> typeToAdapter;

  /**
   * The maps are kept as passed, not copied.
   */
  SubtypeAdapter(RuntimeTypeAdapterFactory<?> factory, Map<String, TypeAdapter<R>> labelToAdapter,
                 Map<Class<?>, TypeAdapter<R>> typeToAdapter) {
    this.factory = factory;
    this.labelToAdapter = labelToAdapter;
    this.typeToAdapter = typeToAdapter;
  }

  @Override
  public R read(JsonReader in) throws IOException {
    // The whole object is read into a tree first, because the label may come after the fields it
    // selects.
    JsonObject object = Streams.parse(in).getAsJsonObject();
    // With maintainType the label stays in the object, for a subtype that keeps it as a field.
    JsonElement label = factory.maintainType ? object.get(factory.typeFieldName) : object.remove(factory.typeFieldName);
    if (label == null) {
      throw new JsonParseException("no field " + factory.typeFieldName + " telling the subtype of " + factory.baseType.getName());
    }
    TypeAdapter<R> adapter = labelToAdapter.get(label.getAsString());
    if (adapter == null) {
      throw new JsonParseException("unknown subtype " + label.getAsString() + " of " + factory.baseType.getName());
    }
    return adapter.fromJsonTree(object);
  }

  @Override
  public void write(JsonWriter out, R value) throws IOException {
    Class<?> type = value.getClass();
    // The lookup is by exact class, so a subclass of a registered subtype finds no adapter and is
    // refused.
    TypeAdapter<R> adapter = typeToAdapter.get(type);
    String label = factory.typeToLabel.get(type);
    if (adapter == null || label == null) {
      throw new JsonParseException("subtype " + type.getName() + " is not registered");
    }
    JsonObject fields = adapter.toJsonTree(value).getAsJsonObject();
    if (factory.maintainType) {
      // The fields go out unchanged, so the label appears only when the subtype writes it as one
      // of its own fields.
      Streams.write(fields, out);
      return;
    }
    // The label goes first, so a reader sees the subtype before the fields.
    JsonObject object = new JsonObject();
    object.add(factory.typeFieldName, new JsonPrimitive(label));
    for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
      object.add(field.getKey(), field.getValue());
    }
    Streams.write(object, out);
  }
}
