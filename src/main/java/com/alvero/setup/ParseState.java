/*
 * States of the character-by-character parser in PropertyFile.parse.
 */
package com.alvero.setup;

enum ParseState {
  KEY,

  VALUE,

  VALUE_QUOTED
}
