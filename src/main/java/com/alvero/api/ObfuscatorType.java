/*
 * Plain constants with no fields or behaviour; NONE selects no name-mapping log.
 */
package com.alvero.api;

/**
 * The obfuscator whose log MemorySnapshot uses to restore the original names in a snapshot.
 */
public enum ObfuscatorType {
  NONE,
  RETRO_GUARD,
  YGUARD,
  ALLATORI,
  PROGUARD,
  ZELIX_KLASSMASTER
}
