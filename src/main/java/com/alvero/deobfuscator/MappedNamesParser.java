/*
 * SignatureParser callback that appends each parameter type, mapped through the target, to a
 * shared builder, separating the types with commas. The builder must already hold the opening "(",
 * which MethodDescriptor adds.
 */
package com.alvero.deobfuscator;

import com.alvero.snapshot.SignatureParser;

class MappedNamesParser extends SignatureParser {
  final StringBuilder builder;
  final Target2 target;
  final MethodDescriptor owner;

  public MappedNamesParser(MethodDescriptor owner, StringBuilder builder, Target2 target) {
    super();
    this.owner = owner;
    this.builder = builder;
    this.target = target;
  }

  @Override
  public void onParam(String typeName) {
    if(typeName == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    else {
      // The builder starts as "(", so a length above 1 means a parameter is already written: "("
      // becomes "(int", then "(int, a.B".
      if(this.builder.length() > 1) {
        this.builder.append(", ");
      }

      this.builder.append(this.target.mapTypeName(typeName));
    }
  }

}
