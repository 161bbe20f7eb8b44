package com.alvero.util;

// Marker parameter type for the constructors that give access to the
// private constructors of the format classes.
class ConstructorTag {

  /**
   * Instances carry no state. Only the parameter type selects the constructor.
   */
  ConstructorTag() {}
}
