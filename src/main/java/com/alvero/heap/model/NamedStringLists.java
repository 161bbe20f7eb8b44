/*
 * Holds a name and two growing string lists, inputs and outputs, kept in insertion order.
 * Duplicates and nulls are accepted because the add methods check nothing, and the getters return
 * arrays built from the lists.
 */
package com.alvero.heap.model;

import com.alvero.util.ArrayUtil;

import java.util.ArrayList;

public final class NamedStringLists {
  private final String name;

  private final ArrayList<String> inputs;

  private final ArrayList<String> outputs;

  public NamedStringLists(String name) {
    // Only the name is checked for null; both lists start empty.
    if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    this.name = name;
    inputs = new ArrayList<>();
    outputs = new ArrayList<>();
  }

  public void addInput(String input) {
    inputs.add(input);
  }

  public void addOutput(String output) {
    outputs.add(output);
  }

  public String[] getInputs() {
    return ArrayUtil.toStringArray(inputs);
  }

  public String[] getOutputs() {
    return ArrayUtil.toStringArray(outputs);
  }

  public String getName() {
    return name;
  }
}
