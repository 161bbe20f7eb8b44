/*
 * Marker result for a downloaded and verified update; presentResult shows the restart prompt for
 * it.
 */
package com.alvero.ui;

class DownloadedResult implements UpdateResult {
}
