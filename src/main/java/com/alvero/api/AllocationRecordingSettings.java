/*
 * Holds the record-each and size-limit values for allocation recording as an immutable pair with
 * value equality.
 */
package com.alvero.api;

public final class AllocationRecordingSettings {
    public static final int DEFAULT_RECORD_EACH = 10;
    public static final int DEFAULT_SIZE_LIMIT = 4096;
    public final int myRecordEach;
    public final int mySizeLimit;

    public AllocationRecordingSettings(int myRecordEach, int mySizeLimit) {
        this.myRecordEach = myRecordEach;
        this.mySizeLimit = mySizeLimit;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else {
            if (o instanceof AllocationRecordingSettings) {
                AllocationRecordingSettings settings = (AllocationRecordingSettings)o;
                // Equality requires both fields to match; for example (10, 4096) equals (10, 4096)
                // but not (1, 4096).
                if (this.myRecordEach == settings.myRecordEach && this.mySizeLimit == settings.mySizeLimit) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with equals, because equal settings always share it,
        // but it puts every instance in one hash bucket.
        return 0;
    }
}
