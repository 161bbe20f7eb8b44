/*
 * Timer callback. While the panel is hidden it only re-arms the timer for 500 ms. Once the panel
 * is showing it runs a full refresh, which re-arms the timer itself with a 1000 ms delay.
 */
package com.alvero.attach.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshListener implements ActionListener
{

    final AppsPanel owner;
    RefreshListener(final AppsPanel owner) {
    
      this.owner = owner ;
    }
    
    
    @Override
    public void actionPerformed(final ActionEvent e) {
        if (!owner.isShowing()) {
            this.owner.refreshTimer.setInitialDelay(500);
            this.owner.refreshTimer.restart();
        }
        else {
            this.owner.refreshTimer.refresh();
        }
    }
}
