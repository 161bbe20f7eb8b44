package com.alvero.deobfuscator;

import java.util.Collection;
import java.util.HashMap;

public final class ClassMapping {
  public static final ClassMapping[] EMPTY = new ClassMapping[0];
  private final String originalName;
  private final String obfuscatedName;
  private final HashMap<String, String> fieldMappings;
  private final HashMap<String, String> methodMappings;

  public ClassMapping(String originalName, String obfuscatedName) {
    super();
    this.originalName = originalName;
    this.obfuscatedName = obfuscatedName;
    this.fieldMappings = new HashMap();
    this.methodMappings = new HashMap();
    return;
  }

  public String getOriginalName() {
    return this.originalName;
  }

  public String getObfuscatedName() {
    return this.obfuscatedName;
  }

  public void addFieldMapping(String originalName, String obfuscatedName) {
    this.fieldMappings.put(obfuscatedName, originalName);
    return;
  }

  public String getFieldMapping(String obfuscatedFieldName) {
    return this.fieldMappings.get(obfuscatedFieldName);
  }

  /**
   * The signature must be wrapped in parentheses, such as "(int)", or the call throws; this
   * matches the parenthesised form that MethodDescriptor produces.
   */
  public void addMethodMapping(String originalMethodName, String signature, String obfuscatedMethodName) {
    if(originalMethodName == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    else if(signature == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    else if(obfuscatedMethodName == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    else if(signature.startsWith("(") && signature.endsWith(")")) {
      this.methodMappings.put(methodKey(obfuscatedMethodName, signature), originalMethodName);
    }
    else {
      throw new IllegalArgumentException("invalid signature: " + signature);
    }
  }

  /**
   * The signature must be the same text that was registered, because the key is plain string
   * concatenation; "(int)" and "(int )" are different keys.
   */
  public String getMethodMapping(String obfuscatedMethodName, String obfuscatedSignature) {
    if(obfuscatedMethodName == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    else if(obfuscatedSignature == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    else {
      return this.methodMappings.get(methodKey(obfuscatedMethodName, obfuscatedSignature));
    }
  }

  // Key has the form "signature;name"
  private static String methodKey(String name, String signature) {
    if(name == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    else if(signature == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    else {
      // For the name "a" and the signature "(int)", the key is "(int);a".
      String result = signature + ';' + name;
      if(result != null) {
        return result;
      }
      else {
        throw new IllegalStateException("Method must not return null");
      }
    }
  }

  /**
   * Copies the collection into a new array; an empty collection gives a zero-length array.
   */
  public static ClassMapping[] toArray(Collection<ClassMapping> mappings) {
    if(mappings != null) {
      ClassMapping[] result = (ClassMapping[]) mappings.toArray(new ClassMapping[0]);
      if(result != null) {
        return result;
      }
      else {
        throw new IllegalStateException("Method must not return null");
      }
    }
    else {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
  }

}
