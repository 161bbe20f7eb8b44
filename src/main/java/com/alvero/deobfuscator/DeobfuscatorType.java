package com.alvero.deobfuscator;

public final class DeobfuscatorType {
  /**
   * NONE means no mapping: Target2 loads nothing for it and returns names unchanged.
   */
  public static final DeobfuscatorType NONE = new DeobfuscatorType("none", "None");
  public static final DeobfuscatorType PROGUARD = new DeobfuscatorType("proguard", "ProGuard");
  public static final DeobfuscatorType RETRO_GUARD = new DeobfuscatorType("rg", "Retro Guard");

  public static final DeobfuscatorType YGUARD = new DeobfuscatorType("yguard", "yGuard");
  public static final DeobfuscatorType ZKM = new DeobfuscatorType("zkm", "Zelix KlassMaster");

  public static final DeobfuscatorType ALLATORI = new DeobfuscatorType("allatori", "Allatori");
  public static final DeobfuscatorType DOTFUSCATOR = new DeobfuscatorType("dotfuscator", "Dotfuscator");
  private final String id;
  private final String displayName;

  /**
   * Private, so no other instances exist and identity comparison of kinds is valid throughout.
   */
  private DeobfuscatorType(String id, String displayName) {
    super();
    if(id == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    else if(displayName == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    else {
      this.id = id;
      this.displayName = displayName;
      return;
    }
  }

  public String getId() {
    String result = this.id;
    if(result != null) {
      return result;
    }
    else {
      throw new IllegalStateException("Method must not return null");
    }
  }

  public String getDisplayName() {
    String result = this.displayName;
    if(result != null) {
      return result;
    }
    else {
      throw new IllegalStateException("Method must not return null");
    }
  }

  public String toString() {
    String id = "DeobfuscatorType@" + Integer.toHexString(hashCode()) + "{" + this.displayName + "}";
    if(id != null) {
      return id;
    }
    else {
      throw new IllegalStateException("Method must not return null");
    }
  }

  /**
   * Matching is exact and case-sensitive: "zkm" gives ZKM, but "ZKM" throws. A null id matches
   * nothing, because getId().equals(null) is false, so null also throws IllegalArgumentException.
   */
  public static DeobfuscatorType fromId(String id) {
    DeobfuscatorType result = null;
    if(NONE.getId().equals(id)) {
      result = NONE;
      if(result != null) {
        return result;
      }
    }
    else if(RETRO_GUARD.getId().equals(id)) {
      result = RETRO_GUARD;
      if(result != null) {
        return result;
      }
    }
    else if(ZKM.getId().equals(id)) {
      result = ZKM;
      if(result != null) {
        return result;
      }
    }
    else if(YGUARD.getId().equals(id)) {
      result = YGUARD;
      if(result != null) {
        return result;
      }
    }
    else if(PROGUARD.getId().equals(id)) {
      result = PROGUARD;
      if(result != null) {
        return result;
      }
    }
    else if(ALLATORI.getId().equals(id)) {
      result = ALLATORI;
      if(result != null) {
        return result;
      }
    }
    else if(DOTFUSCATOR.getId().equals(id)) {
      result = DOTFUSCATOR;
      if(result != null) {
        return result;
      }
    }
    else {
      throw new IllegalArgumentException("Unknown obfuscator type: " + id);
    }

    throw new IllegalStateException("Method must not return null");
  }
}
