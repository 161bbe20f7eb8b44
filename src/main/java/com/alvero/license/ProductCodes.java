/*
 * String constants for product codes, shared as interface fields.
 */
package com.alvero.license;

public interface ProductCodes {
  String PRODUCT_CODE_YJP = "yjp";
  String PRODUCT_CODE_YNP = "ynp";
  String PRODUCT_CODE_YM = "ym";
}
