/*
 * Marker result when no newer build is offered, or when a source build has no site configured.
 */
package com.alvero.ui;

class UpToDateResult implements UpdateResult {
}
