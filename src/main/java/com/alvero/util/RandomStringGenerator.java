/*
 * Builds random strings by drawing characters from a fixed alphabet with SecureRandom. The static
 * factories supply preset alphabets, and the constructor accepts any other alphabet.
 */
package com.alvero.util;

import java.security.SecureRandom;

public class RandomStringGenerator {
  private final SecureRandom random;
  /**
   * Each position is drawn uniformly, so a character listed twice is picked twice as often.
   */
  private final String alphabet;

  public static RandomStringGenerator alphanumeric() {
    final RandomStringGenerator result = new RandomStringGenerator("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz");
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /**
   * Uses the literal alphabet exactly as given.
   */
  public static RandomStringGenerator shuffled() {
    final RandomStringGenerator result = new RandomStringGenerator("5J0PKMFIOGVCURZDABN3QSTE786194XWLY2H");
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public static RandomStringGenerator lowercaseAlphanumeric() {
    final RandomStringGenerator result = new RandomStringGenerator("0123456789abcdefghijklmnopqrstuvwxyz");
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public RandomStringGenerator(String alphabet) {
    if (alphabet == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    random = new SecureRandom();
    this.alphabet = alphabet;

    // make the generator seed itself right away
    random.nextInt();
  }

  /**
   * Each character is chosen independently with nextInt(alphabet.length()). A length of 0 or less
   * returns the empty string. An empty alphabet with a positive length makes nextInt throw
   * IllegalArgumentException.
   */
  public String nextString(int length) {
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < length; i++) {
      builder.append(alphabet.charAt(random.nextInt(alphabet.length())));
    }
    final String result = builder.toString();
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }
}
