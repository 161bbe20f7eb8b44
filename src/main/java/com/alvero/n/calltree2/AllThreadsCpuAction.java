/*
 * A row popup action named for estimating CPU in all threads; its isApplicable override returns
 * false unconditionally.
 */
package com.alvero.n.calltree2;

class AllThreadsCpuAction extends RowAction {

  final CallTreePanel panel;

  AllThreadsCpuAction(CallTreePanel panel) {
    super(panel, null);
    this.panel = panel;
    this.setNameAndMnemonic("Estimate CPU Usage (In All Threads)");
  }

  @Override
  protected boolean isApplicable() {
    return false;
  }
}
