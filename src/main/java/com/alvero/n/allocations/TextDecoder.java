/*
 * Turns elements of a primitive array in a heap snapshot into a string by copying them, one byte
 * each, into a reusable buffer and decoding that with a named charset. It also supplies the
 * charset names offered in the encoding combo box.
 */
package com.alvero.n.allocations;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.ui.ItemComboBox;
import com.alvero.ui.SwingUtils;
import com.alvero.util.ArrayUtil;
import com.alvero.util.Assertions;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;

public final class TextDecoder {
  public TextDecoder(HeapSnapshot heap, int bufferSize) {
    snapshot = heap;
    buffer = new byte[bufferSize];
  }

  public static ItemComboBox<String> availableCharsets() {
    return SwingUtils.createComboBox(charsetNames());
  }

  private static String[] charsetNames() {
    ArrayList<String> names = new ArrayList<String>();
    names.add("US-ASCII");
    names.add("windows-1252");
    names.add("ISO-8859-1");
    names.add("UTF-8");
    names.add("UTF-16");

    // The platform default is put first only if it is not already among the five preferred names.
    String def = Charset.defaultCharset().name();
    if (!names.contains(def)) {
      names.add(0, def);
    }

    names.add("------------------");

    for (Map.Entry<String, Charset> mapEntry : Charset.availableCharsets()
      .entrySet()) {
      names.add(mapEntry.getKey());
    }

    return ArrayUtil.toStringArray(names);
  }

  public boolean isTextAvailable(int objectId) {
    return isTextAvailable(snapshot, objectId);
  }

  public static boolean isTextAvailable(HeapSnapshot heap, int objectId) {
    return heap.isPrimitiveArray(objectId) && heap.getArrayLength(objectId, 0) > 0 && heap
      .hasPrimaryData(objectId);
  }

  public String decode(String encoding, int obj, long fromIndex, long maxIndex) {
    if (!isTextAvailable(obj)) return null;

    // Limits the range to the buffer size: with a 1,048,576-byte buffer, from 10 and max
    // 2,000,000, max becomes 1,048,586.
    maxIndex = Assertions.min(buffer.length, maxIndex - fromIndex) + fromIndex;

    snapshot.forEachValue(obj,
      (value, index) -> { buffer[(int) (index - fromIndex)] = (byte) value; }, fromIndex, maxIndex);
    try {
      return new String(buffer, 0, (int) (maxIndex - fromIndex), encoding);
    } catch (UnsupportedEncodingException e) {
      return null;
    }
  }

  private final byte[] buffer;
  private final HeapSnapshot snapshot;
}
