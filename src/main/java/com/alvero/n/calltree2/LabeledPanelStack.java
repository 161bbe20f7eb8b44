/*
 * Manages a stack of card panels where exactly one is visible at a time, each card pairing a
 * caption label above a component. addPanel appends a card under its list position as its key, and
 * the first card added is selected automatically. setPanel replaces a card in place and keeps it
 * visible only if it was the visible one. The components and labels lists stay parallel by index,
 * and selectedIndex holds the key of the visible card.
 */
package com.alvero.n.calltree2;

import com.alvero.ui.CardPanel;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.StyledLabel;
import com.alvero.util.Asserts;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class LabeledPanelStack<T extends JComponent> extends CardPanel {
  private final ArrayList<T> components = new ArrayList<T>();
  private final ArrayList<JLabel> labels = new ArrayList<JLabel>();
  /**
   * Holds the card key (the decimal index string) of the visible card, or null until the first
   * panel is added.
   */
  private String selectedIndex;

  public LabeledPanelStack() {
  }

  public int getPanelCount() {
    return components.size();
  }

  public void addPanel(final String caption, final T component) {
    if (caption == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (component == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // The new card's position becomes its key, so the third panel added is keyed "2"; keys stay in
    // step with the list only because panels are appended and never removed.
    int selectIndex = this.components.size();
    this.components.add(component);
    JLabel captionLabel = new StyledLabel(caption);
    this.labels.add(captionLabel);
    FormBuilder layout = new FormBuilder();
    layout.addFixed(captionLabel).setInsets(5, 5, 5, 0);
    layout.addVertical(component);
    JPanel wrapper = layout.createPanel();
    this.addCard2(indexKey(selectIndex), wrapper);
    // Only the first panel triggers selection, so later additions leave the visible card
    // unchanged.
    if (selectIndex == 0) {
      this.select(0);
    }
  }

  public void setPanel(final String caption, final T component, final int index) {
    if (caption == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (component == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // Precondition: index must lie in 0..getPanelCount()-1, checked through Asserts.fail.
    if (index < 0) {
      Asserts.fail();
    }

    if (index >= this.components.size()) {
      Asserts.fail();
    }
    // The component's parent is the wrapper panel built for it earlier, so this removes the whole
    // old card.
    this.remove(this.components.get(index).getParent());
    this.components.set(index, component);
    JLabel label = new StyledLabel(caption);
    this.labels.set(index, label);
    FormBuilder builder = new FormBuilder();
    builder.addFixed(label).setInsets(5, 5, 5, 0);
    builder.addVertical(component);
    JPanel wrapper = builder.createPanel();
    String indexKey = indexKey(index);
    // Only a replaced visible card is shown again; other replacements are hidden before being
    // added so they do not appear over the current card.
    if (indexKey.equals(this.selectedIndex)) {
      this.addCard2(indexKey, wrapper);
      this.showInstantly(this.selectedIndex);
    } else {
      wrapper.setVisible(false);
      this.addCard2(indexKey, wrapper);
    }

  }

  /**
   * Matches by identity (==), not equals; a component that is not in the stack leaves the
   * selection unchanged.
   */
  public void showPanel(final T component) {

    for (int index = 0; index < this.components.size(); index++) {
      if (this.components.get(index) == component) {
        this.select(index);
        return;
      }
    }

  }

  /**
   * An index out of range raises IndexOutOfBoundsException from ArrayList.get; setLabel behaves
   * the same way.
   */
  public T getPanelComponent(int index) {
    return components.get(index);
  }

  private void select(int index) {
    String key = indexKey(index);
    this.showInstantly(key);
    this.selectedIndex = key;
  }

  private static String indexKey(int index) {
    return Integer.toString(index);
  }

  public void setLabel(int index, String caption) {
    labels.get(index).setText(caption);
  }
}
