/*
 * Trigger action that starts allocation recording with user-set thresholds, and a fixed value
 * chosen by mySampledAllocationRecording.
 */
package com.alvero.probes.triggers.actions;

import com.alvero.probes.triggers.JavaOnly;
import com.alvero.probes.triggers.UILabel;
import com.alvero.runtime.CallbackProxy;

public final class StartAllocationRecordingAction extends Action {
  @UILabel("Record allocation of all objects with at least this size (bytes)")
  public int mySizeLimit = 4096;

  @UILabel("...and only each N-th object of a smaller size")
  public int myRecordEach = 10;

  @JavaOnly
  @UILabel("Estimated (sampled) stacks instead of exact stacks")
  public boolean mySampledAllocationRecording = false;

  public StartAllocationRecordingAction() {
  }

  @Override
  public void actionPerformed(Object object, Class typed, String symbol, String unstripped, String signature, Object[] parameters, Object value, Throwable exception) {
    // Argument order is record-each, then size limit, which is the reverse of the field order;
    // with the defaults this calls startAllocationRecording(10, 4096, 2L).
    CallbackProxy.getInstance().startAllocationRecording(myRecordEach, mySizeLimit, mySampledAllocationRecording ? 8194L : 2L);}
}
