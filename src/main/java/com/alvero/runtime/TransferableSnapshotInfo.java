package com.alvero.runtime;

public class TransferableSnapshotInfo {
}
