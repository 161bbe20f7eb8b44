/*
 * Plain data holder: seven public int fields, all zero until a caller sets them; no method checks
 * or converts them.
 */
package com.alvero.snapshot;

/**
 * One row of the method table: string ids of the method's parts. Fields are written directly by
 * SnapshotDatabase.setMethodRecord and read by getOrLoadMethod.
 */
public class MethodRecord {
    /**
     * Each id is a plain int with no range check here.
     */
    public int nameId;
    public int signatureId;
    public int classNameId;
    public int packageNameId;
    public int returnTypeId;
    public int sourceFileId;
    /** Bits described by MethodProbe.FLAGS, such as WALL_TIME; 0 unless set. */
    public int flags;
}
