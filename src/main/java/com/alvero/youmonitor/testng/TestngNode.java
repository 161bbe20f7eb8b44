/*
 * Holder of the TestNG icon, loaded once into a static field. The private constructor prevents
 * instances.
 */
package com.alvero.youmonitor.testng;

import com.alvero.ui.Icons;

import javax.swing.Icon;

/**
 * Shared look of the TestNG rows and section.
 */
public final class TestngNode {
  public static final Icon testngIcon = Icons.loadEntry("/youmonitor/testng.png", "TestNG");

  private TestngNode() {
  }
}
