/*
 * Handles links in the update notification: any link dismisses all update warnings, and only the
 * "integrate" action starts the integration wizard.
 */
package com.alvero.ide;

import com.alvero.ui.HyperlinkHandler;

final class IntegrateActionHandler extends HyperlinkHandler {
   public IntegrateActionHandler() {
   }

   @Override
   public void onAction(String action) {
      if (action == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         IdeIntegration.dismissUpdateNotifications();
         if ("integrate".equals(action)) {
            IdeIntegrationAction.putNameValue("Integrate with IDE");
         }

      }
   }
}
