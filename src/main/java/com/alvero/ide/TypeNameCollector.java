/*
 * Appends each parameter type name reported by SignatureParser to a caller-supplied list, in the
 * order the parser reports them.
 */
package com.alvero.ide;

import com.alvero.snapshot.SignatureParser;

import java.util.ArrayList;

final class TypeNameCollector extends SignatureParser {
   final ArrayList typeNames;

   TypeNameCollector(ArrayList names) {
      this.typeNames = names;
   }

   @Override
   public void onParam(String typeName) {
      this.typeNames.add(typeName);
   }
}
