/*
 * Builds a CollectionAdapter for a class; a null result makes CollectionAdapter.create ignore that
 * registration.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;

interface AdapterFactory {
  CollectionAdapter create(ClassDescriptor clazz);
}
