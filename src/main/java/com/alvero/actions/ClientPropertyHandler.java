/*
 * Callback pair read by ClientPropertyAction to set enablement and run the action.
 */
package com.alvero.actions;

public interface ClientPropertyHandler {
  boolean isEnabled();

  void execute();
}
