/*
 * Column whose int values are string ids in the store. getString turns such an id into text
 * through the store's string table and the platform's type-name mapping.
 */
package com.alvero.snapshot;

public final class StringValue2 extends EventColumn {
    public StringValue2(EventTable owner, int index, String name) {
        super(owner, index, name);
    }

    @Override
    public int getDataType() {
        return 4;
    }

    @Override
    public boolean isDetail() {
        return true;
    }

    @Override
    public int getIntValue(int objectIndex) {
        return owner.store.getIntValue(owner, objectIndex, index);
    }

    @Override
    public long getValue(int objectIndex) {
        return getIntValue(objectIndex);
    }

    public String getString(int slot) {
        SnapshotDatabase store = owner.store;
        int nameId = getIntValue(slot);
        // An id of 0 or below gives an empty string, and an id the store does not know gives
        // "<unknown 12>" for id 12. Only a known name is passed through mapTypeName.
        if (nameId <= 0) {
            return "";
        }
        String name = store.getStringById(nameId);
        if (name == null) {
            return "<unknown " + nameId + ">";
        }
        String formatted = store.getPlatformInfo().mapTypeName(name);
        if (formatted == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return formatted;
    }
}
