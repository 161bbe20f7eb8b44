/*
 * Holds a value that subclasses read from some outside state. refresh compares the freshly read
 * value with the held one and, on a non-null difference, stores it through setValue, which then
 * calls onValueChanged with the old and new values. Subclasses supply the initial value through
 * createDefault and may override onValueChanged to react.
 */
package com.alvero.obfuscator.timeline;

import java.util.Objects;

public abstract class ObservableValue<Type> {
   protected abstract Type createDefault();

   protected abstract Type readCurrent();

   protected void onValueChanged(Type oldValue, Type value) {
      if (oldValue == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else if (value == null) {
         throw new IllegalArgumentException("Parameter 2 must not be null");
      }
   }

   public final void refresh() {
      Object current = this.readCurrent();
      // A null reading is ignored, so the held value never becomes null through refresh.
      if (current == null) {
         ;
      } else if (!Objects.equals(current, this.value)) {
         // Equality uses Objects.equals, so an equal but distinct object causes no update and no
         // callback.
         this.setValue((Type) current);
      }
   }

   protected void setValue(Type value) {
      if (value == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         Object oldValue = this.value;
         this.value = value;
         // The base onValueChanged rejects a null old value, so a createDefault that returns null
         // makes the first change throw unless the override skips the super call.
         this.onValueChanged((Type) oldValue, value);
      }
   }

   /**
    * This initializer runs while the base class is being constructed, before any subclass field
    * initializers. A createDefault override therefore sees its own class's fields still at their
    * defaults.
    */
   protected Type value = this.createDefault();
}
