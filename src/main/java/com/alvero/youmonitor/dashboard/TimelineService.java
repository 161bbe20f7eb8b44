/*
 * Main-frame manager whose frame is a new AppFrame with a WelcomePanel in the centre.
 * createAndConfigureFrame builds nothing itself: it fetches the workspace's registered
 * MainFrameManager and casts it to this class. It therefore throws ClassCastException if a
 * different manager is registered.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.settings.Workspace;
import com.alvero.n.menu.AppFrame;
import com.alvero.n.menu.MainFrameManager;

public final class TimelineService extends MainFrameManager<AppFrame>
{
  public static TimelineService createAndConfigureFrame()
  {
    TimelineService service = (TimelineService)Workspace.current().requireComponent(MainFrameManager.class);
    if (service == null) throw new IllegalStateException("Method must not return null");
    return service;
  }



  @Override
  protected AppFrame createFrame()
  {
    AppFrame frame = new AppFrame();
    
    WelcomePanel welcome = new WelcomePanel(frame);
    frame.getContentPanel().setCenter(welcome);

    if (frame == null) throw new IllegalStateException("Method must not return null");

    return frame;
  }
}
