/*
 * Blocking helpers for console prompts. They read whole lines from standard input through one
 * shared reader and turn end of input or read errors into empty or zero answers.
 */
package com.alvero.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads the answers of console prompts from standard input.
 */
public final class ConsoleInput {
  /**
   * All calls use this one reader, so lines it has buffered stay available to the next call.
   */
  private static final BufferedReader ourIn = new BufferedReader(new InputStreamReader(System.in));

  private ConsoleInput() {
  }

  /** The next line without its line end; the end of input reads as an empty line. */
  public static String readLine() {
    try {
      String line = ourIn.readLine();
      // trim also removes leading and trailing spaces, e.g. "  yes " gives "yes".
      return line == null ? "" : line.trim();
    }
    catch (IOException e) {
      return "";
    }
  }

  /** The next line as a number; a line that is not a number asks again, the end of input gives 0. */
  public static int readInt() {
    while (true) {
      String line;
      try {
        line = ourIn.readLine();
      }
      catch (IOException e) {
        return 0;
      }
      if (line == null) return 0;
      try {
        return Integer.parseInt(line.trim());
      }
      catch (NumberFormatException e) {
        System.out.println("Please enter a number.");
      }
    }
  }
}
