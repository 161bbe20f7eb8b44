/*
 * Authentication choices on the TeamCity page: basic credentials or guest access.
 */
package com.alvero.youmonitor.remote.ui;

enum AuthType2 {
  BASIC, GUEST
}
