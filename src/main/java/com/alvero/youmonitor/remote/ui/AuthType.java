/*
 * Authentication modes offered by the Jenkins page's radio group.
 */
package com.alvero.youmonitor.remote.ui;

enum AuthType {
  BASIC, ANONYMOUS;
}
