/*
 * A row popup action named for estimating CPU respecting threads; its isApplicable override
 * returns true unconditionally.
 */
package com.alvero.n.calltree2;

class RespectThreadsCpuAction extends RowAction {

  final CallTreePanel panel;

  RespectThreadsCpuAction(CallTreePanel panel) {
    super(panel, null);
    this.panel = panel;
    this.setNameAndMnemonic("Estimate CPU Usage (Respecting Threads)");
  }

  @Override
  protected boolean isApplicable() {
    return true;
  }
}
