/*
 * Chooses ActionDialog's first buttons: OK_CANCEL installs both OK and Cancel, OTHER installs
 * none.
 */
package com.alvero.ui;

enum DialogButtons {

   OK_CANCEL,
   OTHER;
}
