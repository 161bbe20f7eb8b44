/*
 * Declares no members, so it holds no state and has only the implicit default constructor.
 */
package com.alvero.ui;

class EmptyHolder2 {
}
