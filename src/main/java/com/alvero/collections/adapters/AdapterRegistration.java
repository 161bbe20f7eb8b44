/*
 * Pairs a factory with its registration index. CollectionAdapter.create prefers the lowest index
 * among the matching names, and a null factory is rejected.
 */
package com.alvero.collections.adapters;

class AdapterRegistration {
  final int hashIndex;
  final AdapterFactory factory;

  public AdapterRegistration(int hashIndex, AdapterFactory factory) {
    if (factory == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    this.hashIndex = hashIndex;
    this.factory = factory;
  }
}
