package com.alvero.ui;

/**
 * Outcome of an update check or state of a running update.
 */
interface UpdateResult {
}
