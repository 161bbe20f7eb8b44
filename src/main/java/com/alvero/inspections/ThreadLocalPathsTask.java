/*
 * Content provider that gives the paths view its action label and reuses PathsExplorer's help
 * header.
 */
package com.alvero.inspections;

import com.alvero.ui.HelpHint;
import com.alvero.explorer.outgoing.PathsExplorer;
import com.alvero.views.ViewContentProvider;

class ThreadLocalPathsTask implements ViewContentProvider {
  final ThreadLocalPathsAction action;

  public ThreadLocalPathsTask(ThreadLocalPathsAction action) {
    this.action = action;
  }

  @Override
  public HelpHint getSource() {
    return PathsExplorer.HEADER;
  }

  @Override
  public String getLabel() {
    return "Calculate paths to ThreadLocal";
  }
}
