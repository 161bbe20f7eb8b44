/*
 * Empty type, accepted and ignored by IconButtonMouseListener's public constructor.
 */
package com.alvero.ui;

class AccessTag {}
