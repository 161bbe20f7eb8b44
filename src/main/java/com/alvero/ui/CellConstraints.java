/*
 * A GridBagConstraints that also carries the component it positions. Its fluent setters change
 * this same object and return it, so calls can be chained. FormBuilder fills the component field
 * and later adds each cell to a GridBagLayout parent. A cell starts one column wide and one row
 * high, with zero insets and no internal padding. Most setters further down are aliases that
 * forward to one with-named method.
 */
package com.alvero.ui;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComponent;

public final class CellConstraints extends GridBagConstraints {

  /**
   * Set by FormBuilder.placeCell and used as the child when the cell is added to its parent; it
   * stays null until then.
   */
  public JComponent component;

  /**
   * Gridwidth and gridheight are both 1, insets get a new all-zero Insets, and ipadx and ipady are
   * 0.
   */
  public CellConstraints(int gridx, int gridy, double weightx, double weighty, int anchor, int fill) {
    super(gridx, gridy, 1, 1, weightx, weighty, anchor, fill, new Insets(0, 0, 0, 0), 0, 0);
  }

  /**
   * Stores the enum's value field as the raw GridBagConstraints anchor; a null enum is rejected
   * before anything changes.
   */
  public CellConstraints withAnchor(Anchor anchor) {
    if (anchor == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    return withAnchor(anchor.value);
  }

  public CellConstraints withAnchor(int anchor) {
    this.anchor = anchor;
    return this;
  }

  /**
   * Copies the enum's code into the inherited fill field.
   */
  public CellConstraints withFill(Fill fill) {
    this.fill = fill.code;
    return this;
  }

  public CellConstraints withGridWidth(int gridwidth) {
    this.gridwidth = gridwidth;
    return this;
  }

  public CellConstraints withInsets(int top, int left, int bottom, int right) {
    return withInsets(new Insets(top, left, bottom, right));
  }

  /**
   * The Insets object is stored as given, not copied, so later changes to it
   * (FormBuilder.placeCell writes insets.left) change this cell.
   */
  public CellConstraints withInsets(Insets insets) {
    if (insets == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.insets = insets;
    return this;
  }

  /**
   * The int argument widens to the double weight field, so this method and its aliases set only
   * whole-number weights.
   */
  public CellConstraints withWeightX(int weightx) {
    this.weightx = weightx;
    return this;
  }

  public CellConstraints withWeightY(int weighty) {
    this.weighty = weighty;
    return this;
  }
  // Callers name the setters above in several ways; each alias below is one of them.

  public CellConstraints insets(int top, int left, int bottom, int right) {
    return withInsets(top, left, bottom, right);
  }

  public CellConstraints setInsets(int top, int left, int bottom, int right) {
    return withInsets(top, left, bottom, right);
  }

  public CellConstraints setMargins(int top, int left, int bottom, int right) {
    return withInsets(top, left, bottom, right);
  }

  public CellConstraints setPadding(int top, int left, int bottom, int right) {
    return withInsets(top, left, bottom, right);
  }

  public CellConstraints padding(int top, int left, int bottom, int right) {
    return withInsets(top, left, bottom, right);
  }

  public CellConstraints margin(int top, int left, int bottom, int right) {
    return withInsets(top, left, bottom, right);
  }

  public CellConstraints withPadding(int top, int left, int bottom, int right) {
    return withInsets(top, left, bottom, right);
  }

  public CellConstraints insets(Insets insets) {
    return withInsets(insets);
  }

  public CellConstraints setInsets(Insets insets) {
    return withInsets(insets);
  }

  public CellConstraints setAnchor(Anchor anchor) {
    return withAnchor(anchor);
  }

  public CellConstraints anchor(Anchor anchor) {
    return withAnchor(anchor);
  }

  public CellConstraints anchor(int anchor) {
    return withAnchor(anchor);
  }

  public CellConstraints setFill(Fill fill) {
    return withFill(fill);
  }

  public CellConstraints fill(Fill fill) {
    return withFill(fill);
  }

  /**
   * Takes a raw GridBagConstraints fill constant and stores it directly, without going through the
   * Fill enum.
   */
  public CellConstraints fill(int fill) {
    this.fill = fill;
    return this;
  }

  public CellConstraints weightX(int weightx) {
    return withWeightX(weightx);
  }

  public CellConstraints weightY(int weighty) {
    return withWeightY(weighty);
  }

  public CellConstraints setSpan(int gridwidth) {
    return withGridWidth(gridwidth);
  }

  public CellConstraints withSpan(int gridwidth) {
    return withGridWidth(gridwidth);
  }

  public CellConstraints setColumnSpan(int gridwidth) {
    return withGridWidth(gridwidth);
  }

  public CellConstraints span(int gridwidth) {
    return withGridWidth(gridwidth);
  }

  /**
   * Only gridx changes; gridy keeps the value given to the constructor.
   */
  public CellConstraints withColumn(int gridx) {
    this.gridx = gridx;
    return this;
  }

  /**
   * Sets gridheight directly; no with-named form of this setter exists.
   */
  public CellConstraints setRowSpan(int gridheight) {
    this.gridheight = gridheight;
    return this;
  }

  public CellConstraints setGridWidth(int gridwidth) {
    return withGridWidth(gridwidth);
  }
}
