/*
 * The three outcomes of License2.checkToken for a candidate host string.
 */
package com.alvero.license;

public enum TokenStatus {
	NOT_A_TOKEN,
	INVALID_TOKEN,
	VALID_TOKEN;

}
