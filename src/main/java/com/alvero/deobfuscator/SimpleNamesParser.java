/*
 * SignatureParser callback that appends each parameter type as its simple name, through TypeNames,
 * to a shared builder, separating the types with commas. The builder is expected to start with
 * "(", which MethodDescriptor adds.
 */
package com.alvero.deobfuscator;

import com.alvero.snapshot.SignatureParser;
import com.alvero.heap.model.TypeNames;

class SimpleNamesParser extends SignatureParser {
  final StringBuilder builder;
  final MethodDescriptor owner;

  public SimpleNamesParser(MethodDescriptor owner, StringBuilder builder) {
    super();
    this.owner = owner;
    this.builder = builder;
  }

  @Override
  public void onParam(String paramType) {
    if(paramType == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    else {
      // A length above 1 means a parameter already follows the leading "(", so a separator is
      // needed.
      if(this.builder.length() > 1) {
        this.builder.append(", ");
      }

      this.builder.append(TypeNames.getSimpleName(paramType));
    }
  }

}
