/*
 * Base type for change callbacks; onChanged does nothing unless a subclass overrides it.
 */
package com.alvero.ui.timeline;

class Listener {
  protected void onChanged() {}
}
