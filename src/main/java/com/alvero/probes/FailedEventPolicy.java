/*
 * Two choices; the enum attaches no behaviour to either.
 */
package com.alvero.probes;

/**
 * What a resource registry does with an open that threw: discard it or record it.
 */
public enum FailedEventPolicy {
  DISCARD,
  RECORD
}
